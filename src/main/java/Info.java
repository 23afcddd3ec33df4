/*
 * Shows a fixed text form about the program's author and how to get in touch; its Back command
 * returns to the login form through Credito.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class Info extends Form implements CommandListener{
    private Credito credito;
    private Command back;
    public Info(String title,Credito c){
        super(title);
        this.credito=c;
        this.append("Questo programma è stato ideato e realizzato da\n");
        this.append("MARIO ROSSI\n");
        this.append("Per qualunque comunicazione o informazione mi potete contattare a:\n");
        this.append("autore@mail.example");
        back=new Command("Back",Command.BACK,1);
        // The form listens to itself, so commandAction receives the Back command.
        this.setCommandListener(this);
        this.addCommand(back);
    }
    public void commandAction(Command c, Displayable d) {
        if(c==back)
            credito.Mostra_Login();
    }



}
