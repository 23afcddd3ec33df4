/*
 * Checks what survives a restart of the MIDlet. Emulatore.avvia gives each test empty in-memory
 * record stores, while Emulatore.riavvia reopens the MIDlet on the same stores. One test covers
 * the saved login in Dati_v2 across remember, forget and remember-again cycles. The other covers
 * the days left before the thresholds renew, derived from the date kept in Data_v2.
 */
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** Login ricordato (record store Dati_v2) e data di rinnovo delle soglie (Data_v2), tra un avvio e l'altro. */
public class MemoriaTest {

    /**
     * 24 * 60 * 60 * 1000 milliseconds.
     */
    private static final long GIORNO = 86400000L;

    @Before
    public void avvia() throws Exception {
        Emulatore.avvia();
    }

    /**
     * Waiting for Schermata_v4 means the download has finished before the restart.
     */
    private static void scaricaERiavvia(boolean ricorda) throws Exception {
        Emulatore.scarica("luigi", "ricarica3", 1, ricorda);
        Emulatore.attendi(() -> Emulatore.corrente() instanceof Schermata_v4);
        Emulatore.riavvia();

    }

    private static void assertLogin(String utente, String password, int contratto, boolean ricorda) {
        Form login = (Form) Emulatore.corrente();
        assertEquals(utente, ((TextField) Emulatore.voce(login, "Nome utente")).getString());
        assertEquals(password, ((TextField) Emulatore.voce(login, "Password")).getString());
        assertEquals(contratto, ((ChoiceGroup) Emulatore.voce(login, "Tipo di contratto")).getSelectedIndex());
        assertEquals(ricorda, ((ChoiceGroup) Emulatore.voce(login, "Salva username e password")).isSelected(0));
    }

    @Test
    public void ricordaDimenticaERicordaDiNuovo() throws Exception {
        scaricaERiavvia(true);
        assertLogin("luigi", "ricarica3", 1, true);
        scaricaERiavvia(false);
        // Downloading with the box unchecked makes the next start show empty defaults.
        assertLogin("", "", 0, false);
        scaricaERiavvia(true);
        assertLogin("luigi", "ricarica3", 1, true);
        // una password con ';', salvata anche se il login poi non riesce: resta il solo ultimo record
        Emulatore.scarica("luigi", "ric;arica3", 2, true);
        Emulatore.attendi(() -> "Scarica".equals(Emulatore.corrente().getTitle()));
        Emulatore.riavvia();
        assertLogin("luigi", "ric;arica3", 2, true);
        RecordStore rs = RecordStore.openRecordStore("Dati_v2", false);
        // After four saves, only one record is left.
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
    }

    /**
     * Sets the DateField at index 1 to giorniFa days ago and saves. It then restarts the MIDlet so
     * Login recomputes the days left.
     */
    private static void salvaData(long giorniFa) throws Exception {
        Emulatore.comando("Inserisci scadenza");
        Emulatore.attendi(() -> Emulatore.corrente() instanceof Setta_Data);
        Form form = (Form) Emulatore.corrente();
        ((DateField) form.get(1)).setDate(new Date(System.currentTimeMillis() - giorniFa * GIORNO));
        Emulatore.comando("Salva");
        Emulatore.attendi(() -> Emulatore.corrente() instanceof Login);
        Emulatore.riavvia();
    }

    @Test
    public void giorniRimanentiERinnovoAlTrentesimoGiorno() throws Exception {
        // With no date saved, Login shows no text.
        assertEquals("", Emulatore.testo((Form) Emulatore.corrente()));
        salvaData(5);
        // Five days ago leaves 30 - 5 = 25 days.
        assertEquals("Giorni rimanenti: 25", Emulatore.testo((Form) Emulatore.corrente()));
        // aperta dopo il trentesimo giorno: i giorni ripartono dall'ultimo rinnovo mancato
        salvaData(45);
        // A date 45 days ago renews on day 30, which was 15 days ago, so 30 - 15 = 15 days are
        // left.
        assertEquals("Giorni rimanenti: 15", Emulatore.testo((Form) Emulatore.corrente()));
        salvaData(30);
        // Exactly 30 days ago renews today, leaving a full 30 days.
        assertEquals("Giorni rimanenti: 30", Emulatore.testo((Form) Emulatore.corrente()));
        RecordStore rs = RecordStore.openRecordStore("Data_v2", false);
        int ultimo = rs.getNextRecordID() - 1;
        // The record holds the timestamp as decimal text in milliseconds.
        long rinnovo = Long.parseLong(new String(rs.getRecord(ultimo)));
        rs.closeRecordStore();
        assertEquals(4, ultimo);
        // The renewal written on the last restart is dated now, within one minute.
        assertTrue(System.currentTimeMillis() - rinnovo < 60000);
    }
}
