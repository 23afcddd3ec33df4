/*
 * Login form that collects username, password, contract type and a remember flag, and hands them
 * to Credito before the download starts. It uses two record stores: Dati_v2 holds the saved record
 * "name;password;flag;type", deleted and optionally rewritten on each download request, and
 * Data_v2 holds a millisecond timestamp from which a 30-day countdown is shown. The constructor
 * reads Data_v2 before any field is appended, so the countdown line comes first. It reads Dati_v2
 * only after the fields exist, because that step fills them in.
 */
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Login extends Form implements CommandListener{
    private Credito credito;
    private TextField nome_utente;
    private TextField password;
    private ChoiceGroup ricorda;
    private ChoiceGroup contratto;
    /**
     * Days left in the current 30-day cycle as text, set by Carica_data; it stays null when
     * Data_v2 has no records, and then the line is not shown.
     */
    private String giorni_mancanti;
    
    //COMANDI
    private Command exit;
    private Command scarica;
    private Command salva;
    private Command info;
    private Command scadenza;
    //RECORD STORE
    private RecordStore rs = null;

    public Login(String title, Credito c) {
        super(title);
        this.credito = c;
        // Skipped when Data_v2 is empty.
        if(this.Carica_data()){
            this.append("Giorni rimanenti: "+giorni_mancanti);
        }
        this.nome_utente = new TextField("Nome utente", null, 20, TextField.ANY);
        nome_utente.setString("");
        this.password = new TextField("Password", null, 20, TextField.ANY);
        password.setString("");
        this.ricorda = new ChoiceGroup("Salva username e password", ChoiceGroup.MULTIPLE);
        ricorda.append("Ricorda", null);
        this.contratto=new ChoiceGroup("Tipo di contratto", ChoiceGroup.EXCLUSIVE);
        contratto.append("Abbonamento", null);
        contratto.append("Ricaricabile", null);
        contratto.append("Solo Credito", null);

        this.append(nome_utente);
        this.append(password);
        this.append(contratto);
        this.append(ricorda);

        this.exit = new Command("Exit", Command.STOP, 1);
        this.scarica = new Command("Scarica", Command.OK, 1);
        this.salva = new Command("Salva", Command.OK, 1);
        this.info = new Command("Info", Command.HELP, 1);
        this.scadenza = new Command("Inserisci scadenza", Command.HELP, 1);
        this.setCommandListener(this);
        this.addCommand(exit);
        this.addCommand(scarica);
        this.addCommand(info);
        this.addCommand(scadenza);
        // Runs after the TextFields and ChoiceGroups exist, since it calls setString and
        // setSelectedIndex on them.
        this.Carica_nome();
    }

    public void commandAction(Command c, Displayable d) {
        
        if (c == exit) {
            credito.Exit();
        }
        if(c==scarica){
            // Each rejected press appends another error line to the form; earlier error lines are
            // never removed.
            if(this.nome_utente.getString().equals(""))
                this.append("Errore!! Nome utente mancante ");
            else if(this.password.getString().equals(""))
                this.append("Errore!! Password mancante ");
            else {
                // Must come before Mostra_Scarica, because Scarica.run picks its branch from this
                // index: 0 Abbonamento, 1 Ricaricabile, 2 Solo Credito, in the order appended
                // above.
                credito.Set_Tipo_contratto(contratto.getSelectedIndex());
                if(ricorda.isSelected(0)){
                    // si tiene il solo ultimo record salvato
                    this.Cancella_dati_salvati();
                    this.Salva(nome_utente.getString(), password.getString(), true, contratto.getSelectedIndex());
                    // Set before Mostra_Scarica because the Scarica constructor copies these two
                    // values.
                    credito.Setta_nome_password(nome_utente.getString(), password.getString());
                    credito.Mostra_Scarica();
                }
                else{
                    // Without Ricorda the stored record is still deleted, so unticking the box
                    // forgets the saved credentials on the next download.
                    this.Cancella_dati_salvati();
                    credito.Setta_nome_password(nome_utente.getString(), password.getString());
                    credito.Mostra_Scarica();
                }

            }
        }
        if(c==info)
            credito.Mostra_Info();
        if(c==scadenza)
            credito.Setta_Data();
    }
    private void Cancella_dati_salvati(){

        try{
            // Opening with create=true makes sure the store exists, and it is closed again because
            // deleteRecordStore fails when the store is missing or still open.
            rs=RecordStore.openRecordStore("Dati_v2",true);
        rs.closeRecordStore();
        // Gli id dei record non si rinumerano: si cancella tutto il record store, cosi' il
        // prossimo record salvato torna ad avere id 1, da cui parte Carica_nome
        RecordStore.deleteRecordStore("Dati_v2");
        }
        catch (RecordStoreFullException e) {
            // Failures are only printed, and the caller carries on as if the delete had succeeded.
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
          e.printStackTrace();
        }

    }
    private void Salva(String nome,String Password,boolean sele,int select){
        try{
        rs=RecordStore.openRecordStore("Dati_v2", true);
        String testo;
        // Built from the TextField contents; for example, name "utente", password "pa;ss" and type
        // 2 give "utente;pa;ss;1;2", which Carica_nome splits back.
        if(sele)
                testo=nome_utente.getString()+";"+password.getString()+";"+"1"+";"+select;
        else
                testo=nome_utente.getString()+";"+password.getString()+","+"0"+";"+select;

        // getBytes uses the platform default encoding, and Carica_nome decodes with the same
        // default.
        byte[] rec = testo.getBytes();
        rs.addRecord(rec, 0, rec.length);
        rs.closeRecordStore();
        }
        catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
          e.printStackTrace();
        }
    }
    /**
     * Fills the form from every record in Dati_v2 in id order, so with several records the last
     * one wins; record ids start at 1, hence the loop bounds.
     */
    private void Carica_nome(){

        try{
            rs=RecordStore.openRecordStore("Dati_v2",true);
            // The buffer starts at 5 bytes and is replaced by a larger one whenever a record does
            // not fit, so getRecord always has room.
            byte[] recData = new byte[5];
            int len;
            for (int i = 1; i <= rs.getNumRecords(); i++)
            {
                if (rs.getRecordSize(i) > recData.length)
                   recData = new byte[rs.getRecordSize(i)];
                len = rs.getRecord(i, recData, 0);
                String letto=new String(recData,0,len);
                // The username ends at the first ';', so it cannot itself contain one.
                nome_utente.setString(letto.substring(0, letto.indexOf(";")));
                letto=letto.substring(letto.indexOf(";")+1,letto.length());
                // la password puo' contenere ';': finisce al penultimo ';' del record
                int fine=letto.lastIndexOf(';', letto.lastIndexOf(';')-1);
                // For the remainder "pa;ss;1;2", the last ';' sits before 2 and the one before it
                // precedes 1, so fine marks the ';' after "pa;ss" and the password becomes
                // "pa;ss".
                password.setString(letto.substring(0, fine));
                letto=letto.substring(fine+1,letto.length());
                String r=letto.substring(0, letto.indexOf(";"));
                // Only "1" ticks Ricorda; any other flag leaves the box as it was.
                if(r.equals("1"))
                    ricorda.setSelectedIndex(0, true);
                letto=letto.substring(letto.indexOf(";")+1,letto.length());
                // The tail after the flag is the contract index, so "2" selects Solo Credito; a
                // non-numeric tail would throw NumberFormatException, which is not among the
                // caught exceptions.
                contratto.setSelectedIndex(Integer.parseInt(letto), true);
            }
            rs.closeRecordStore();
    }
        catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
          e.printStackTrace();
        }
    }
    /**
     * Returns true when Data_v2 holds at least one record, after setting giorni_mancanti from the
     * stored timestamp; an empty store returns false and no countdown is shown.
     */
    private boolean Carica_data(){
        boolean trovato=false;
     try{
            // This local rs hides the field, so this handle is separate from the one the other
            // methods share.
            RecordStore rs=RecordStore.openRecordStore("Data_v2",true);
            byte[] recData = new byte[5];
            int len;
            for (int i = 1; i <= rs.getNumRecords(); i++)
            {
                if (rs.getRecordSize(i) > recData.length)
                   recData = new byte[rs.getRecordSize(i)];
                len = rs.getRecord(i, recData, 0);
                String letto=new String(recData,0,len);
                Date data=new Date();
                long data_attuale=data.getTime();
                long data_vecchia=Long.parseLong(letto);
                // 86400000 ms is one day, and integer division drops partial days, so 45.5 days
                // elapsed gives 45.
                int giorni_trascorsi=(int)((data_attuale-data_vecchia)/(86400000));
                // se l'app non e' stata aperta il trentesimo giorno, i giorni ripartono
                // dall'ultimo rinnovo mancato
                if(giorni_trascorsi==30){
                    // Closed before Salva, which opens and closes its own handle; because
                    // getNumRecords is read again on each pass, the loop then also reaches the new
                    // record, whose 0 elapsed days give 30.
                    rs.closeRecordStore();
                    this.Salva(rs);
                    // Salva chiude il record store: lo si riapre per continuare il ciclo
                    rs=RecordStore.openRecordStore("Data_v2",true);
                    giorni_mancanti="30";
                }
                else
                    giorni_mancanti=Integer.toString((30-giorni_trascorsi%30));
                // With several records, giorni_mancanti ends up set from the last one read.
                trovato=true;
            }
            rs.closeRecordStore();

    }
        catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
          e.printStackTrace();
        }
        return trovato;
    }
    /**
     * Appends the current time in milliseconds as decimal text to Data_v2, which is the format
     * Carica_data reads back with Long.parseLong.
     */
    public void Salva(RecordStore rs){
        Date data=new Date() ;
     try{
        rs=RecordStore.openRecordStore("Data_v2", true);
        String testo=Long.toString(data.getTime());
        byte[] rec = testo.getBytes();
        rs.addRecord(rec, 0, rec.length);
        rs.closeRecordStore();
        }
        catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
          e.printStackTrace();
        }
    }


}
