/*
 * Starts the MIDlet by building a Credito from itself and its Display when the platform calls
 * startApp; pausing and destroying do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class main extends MIDlet {
	
	public Display display = Display.getDisplay(this);
	private Credito credito;
	
	
	
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		
	}

	protected void pauseApp() {

	}

	protected void startApp() throws MIDletStateChangeException {
		this.credito = new Credito(this,display);
	}

}
