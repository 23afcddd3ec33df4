/*
 * Each test runs against a fresh headless emulator, because the @Before method restarts it and
 * waits for the Login screen. The tests then check the Login layout, the messages for a missing
 * name or password, the round trips to Info and Setta_Data through their Back and Annulla
 * commands, and that Exit ends the MIDlet.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class LoginTest {

    private MIDlet midlet;

    @Before
    public void avvia() throws Exception {
        midlet = Emulatore.avvia();
    }

    @Test
    public void allAvvioMostraIlLogin() {
        Form login = (Form) Emulatore.corrente();
        assertEquals("Login", login.getTitle());
        for (String etichetta : new String[] {"Nome utente", "Password", "Tipo di contratto", "Salva username e password"})
            assertNotNull(etichetta, Emulatore.voce(login, etichetta));
        // Four items means no error line has been appended yet.
        assertEquals(4, login.size());
        assertTrue(Emulatore.comandi().containsAll(Arrays.asList("Exit", "Scarica", "Info", "Inserisci scadenza")));
    }

    @Test
    public void scaricaSenzaNomeOPasswordSegnalaLErrore() {
        Emulatore.scarica("", "segreta", 0, false);
        Form login = (Form) Emulatore.corrente();
        assertTrue(login instanceof Login);
        // Only the missing name is reported, even though the password is filled.
        assertEquals("Errore!! Nome utente mancante ", Emulatore.testo(login));

        Emulatore.scarica("mario", "", 0, false);
        // A failed check keeps the same Login instance.
        assertSame(login, Emulatore.corrente());
        // The second message is appended after the first, which stays.
        assertEquals("Errore!! Nome utente mancante Errore!! Password mancante ", Emulatore.testo(login));
    }

    @Test
    public void infoEBackTornanoAlLogin() {
        Emulatore.comando("Info");
        Emulatore.attendi(() -> Emulatore.corrente() instanceof Info);
        assertTrue(Emulatore.testo((Form) Emulatore.corrente()).contains("MARIO ROSSI"));
        Emulatore.comando("Back");
        Emulatore.attendi(() -> Emulatore.corrente() instanceof Login);
    }

    @Test
    public void inserisciScadenzaEAnnullaTornanoAlLogin() {
        Emulatore.comando("Inserisci scadenza");
        Emulatore.attendi(() -> Emulatore.corrente() instanceof Setta_Data);
        Emulatore.comando("Annulla");
        Emulatore.attendi(() -> Emulatore.corrente() instanceof Login);
    }

    @Test
    public void exitChiudeIlMIDlet() {
        Emulatore.comando("Exit");
        // Exit succeeds once the current MIDlet is no longer the one saved in the field.
        Emulatore.attendi(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
