import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Avvia il MIDlet nell'emulatore senza finestra e ne guida le schermate come farebbe l'utente. */
class Emulatore {

    private static ServerSelfcare server;

    /** Nuovo avvio di MicroEmulator, con record store vuoti; la controfigura del sito parte una volta sola. */
    static MIDlet avvia() throws Exception {
        if (server == null) {
            server = new ServerSelfcare();
            server.avvia("stubs");
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "main"});
        return attendiLogin();
    }

    /** Nuovo avvio del MIDlet sugli stessi record store. */
    static void riavvia() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attendiLogin();
    }

    private static MIDlet attendiLogin() {
        attendi(() -> corrente() instanceof Login);
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable corrente() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m == null ? null : Display.getDisplay(m).getCurrent();
    }

    static void attendi(BooleanSupplier condizione) {
        for (long fine = System.currentTimeMillis() + 10000; !condizione.getAsBoolean(); ) {
            if (System.currentTimeMillis() > fine)
                fail("attesa scaduta; schermata corrente: " + corrente());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Attende che la coda degli eventi dello schermo (tasti, puntatore, comandi) sia smaltita. */
    static void smaltisciEventi() throws InterruptedException {
        CountDownLatch fatto = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(fatto::countDown);
        assertTrue(fatto.await(10, TimeUnit.SECONDS));
    }

    /** Etichette dei comandi della schermata corrente. */
    static Vector<String> comandi() {
        Vector<String> etichette = new Vector<>();
        for (Object c : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI())
            etichette.add(((CommandUI) c).getCommand().getLabel());
        return etichette;
    }

    /** Sceglie un comando della schermata corrente dall'etichetta, come il tasto del telefono. */
    static void comando(String etichetta) {
        Displayable d = corrente();
        for (Object c : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI()) {
            Command comando = ((CommandUI) c).getCommand();
            if (comando.getLabel().equals(etichetta)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(comando, d);
                return;
            }
        }
        fail("nessun comando " + etichetta + " in " + d.getTitle());
    }

    static Item voce(Form f, String etichetta) {
        for (int i = 0; i < f.size(); i++)
            if (etichetta.equals(f.get(i).getLabel()))
                return f.get(i);
        return null;
    }

    /** Testi delle voci senza etichetta, come le righe aggiunte con append. */
    static String testo(Form f) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < f.size(); i++)
            if (f.get(i) instanceof StringItem)
                s.append(((StringItem) f.get(i)).getText());
        return s.toString();
    }

    /** Compila il Login e sceglie Scarica. */
    static void scarica(String utente, String password, int contratto, boolean ricorda) {
        Form login = (Form) corrente();
        assertTrue(login instanceof Login);
        ((TextField) voce(login, "Nome utente")).setString(utente);
        ((TextField) voce(login, "Password")).setString(password);
        ((ChoiceGroup) voce(login, "Tipo di contratto")).setSelectedIndex(contratto, true);
        ((ChoiceGroup) voce(login, "Salva username e password")).setSelectedIndex(0, ricorda);
        comando("Scarica");
    }
}
