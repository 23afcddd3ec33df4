/*
 * Central controller of the MIDlet: it holds the login details, the chosen contract type and the
 * Internet, Voce and SMS holders, and switches the Display between the login, download, result,
 * info and date forms. Each form receives this object and calls back its Mostra_ methods to move
 * on. Login calls Set_Tipo_contratto and Setta_nome_password before Mostra_Scarica, because
 * Scarica copies the credentials when built and reads the type when it runs.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Credito{
    private MIDlet midlet;
    private Display display;
    /**
     * Index selected in Login's contract group, 0, 1 or 2, which picks the branch taken in
     * Scarica.run.
     */
    public int Tipo_contratto=0;
    public String nome_utente="";
    public String password="";
    public String credito="#";  
    //DI VISUALIZZAZIONE
    private Login login;
    private Schermata_v4 schermata;
    private Scarica scarica;
    private Info info;
    private Setta_Data setta_data;
    public Internet internet;
    public Voce voce;
    public SMS sms;
  
 
   
    
    
    public Credito(MIDlet m, Display d){
        
        this.midlet=m;
        this.display=d;
        this.login=new Login("Login",this);
        // Created once here and handed to every Scarica, so the holders keep the last downloaded
        // values across repeated downloads.
        this.internet = new Internet();
        this.voce = new Voce();
        this.sms = new SMS();
        Mostra_Login();
       
       
        
    }
    
    public void Mostra_Scarica(){
        // A new Scarica each time, since a Thread can be started only once.
        this.scarica=new Scarica(this);
        display.setCurrent(scarica.form);
        scarica.start();
    }
    public void Mostra_Schermata(){
        schermata=new Schermata_v4("Dati scaricati",this);
        display.setCurrent(schermata);
    }
  
   public void Set_Tipo_contratto(int contratto){
       this.Tipo_contratto=contratto;
   }
   public void Setta_nome_password(String n,String p){
        nome_utente=n;
        password=p;
    }
   public void Mostra_Login(){
        display.setCurrent(login);
    }
   public void Mostra_Info(){
        info=new Info("Info",this);
        display.setCurrent(info);
    }
    public void Setta_Data(){
      setta_data=new Setta_Data("Setta la data",this);
      display.setCurrent(setta_data);
    }
   public void Exit(){
        midlet.notifyDestroyed();
    }
}
