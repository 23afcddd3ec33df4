import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Scarica contro la controfigura del sito in stubs/, coi conti di stubs/utenti.txt. */
public class ScaricaTest {

    @Before
    public void avvia() throws Exception {
        Emulatore.avvia();
    }

    private static Credito credito() throws Exception {
        Field f = main.class.getDeclaredField("credito");
        f.setAccessible(true);
        return (Credito) f.get(MIDletBridge.getCurrentMIDlet());
    }

    private Schermata_v4 scaricaFinoAlRisultato(String utente, String password, int contratto) {
        Emulatore.scarica(utente, password, contratto, false);
        Emulatore.attendi(() -> Emulatore.corrente() instanceof Schermata_v4);
        return (Schermata_v4) Emulatore.corrente();
    }

    /** Effettuato, rimanente e totale di Internet, Voce e SMS, in quest'ordine. */
    private static void assertSoglie(Credito c, String... attese) {
        assertArrayEquals(attese, new String[] {c.internet.getEffettuato(), c.internet.getRimanente(), c.internet.getTotale(),
                c.voce.getEffettuato(), c.voce.getRimanente(), c.voce.getTotale(),
                c.sms.getEffettuato(), c.sms.getRimanente(), c.sms.getTotale()});
    }

    /** Dipinge la schermata in un'immagine e ne restituisce i punti. */
    private static int[] dipingi(Schermata_v4 schermata) {
        int w = schermata.getWidth(), h = schermata.getHeight();
        Image img = Image.createImage(w, h);
        schermata.paint(img.getGraphics());
        int[] punti = new int[w * h];
        img.getRGB(punti, 0, w, 0, 0, w, h);
        return punti;
    }

    private static boolean acceso(int[] punti, Schermata_v4 schermata, int x, int y) {
        return (punti[y * schermata.getWidth() + x] & 0xFFFFFF) != 0;
    }

    @Test
    public void abbonamentoScaricaLeSoglie() throws Exception {
        Schermata_v4 schermata = scaricaFinoAlRisultato("mario", "segreta", 0);
        Credito c = credito();
        assertEquals("#", c.credito);
        assertSoglie(c, "1200 MB", "800 MB", "2000 MB", "250 min", "150 min", "400 min", "40", "160", "200");
        assertEquals("800 MB", schermata.internet_rimasto);
        // credito a "#": nessuna riga del credito da x=0, Internet sale a y=60 e la voce lo segue
        int[] punti = dipingi(schermata);
        int mezzo = schermata.getWidth() / 2;
        assertFalse(acceso(punti, schermata, 0, 60));
        assertTrue(acceso(punti, schermata, mezzo, 60));
        assertTrue(acceso(punti, schermata, mezzo, 60 + schermata.Grandezza + 10));
        // pagina senza la riga della voce: la voce resta "#" e gli SMS ne prendono il posto
        Emulatore.riavvia();
        schermata = scaricaFinoAlRisultato("paolo", "senzavoce", 0);
        assertSoglie(credito(), "1200 MB", "800 MB", "2000 MB", "#", "#", "#", "40", "160", "200");
        assertTrue(acceso(dipingi(schermata), schermata, mezzo, 60 + schermata.Grandezza + 10));
    }

    @Test
    public void ricaricabileScaricaCreditoESoglie() throws Exception {
        Schermata_v4 schermata = scaricaFinoAlRisultato("luigi", "ricarica3", 1);
        Credito c = credito();
        assertEquals("12,34", c.credito);
        assertSoglie(c, "300 MB", "700 MB", "1000 MB", "45 min", "55 min", "100 min", "10", "90", "100");
        assertEquals("12,34", schermata.rimanente);
        // pagina senza la riga degli SMS: restano "#", come le soglie mai scaricate
        Emulatore.riavvia();
        scaricaFinoAlRisultato("sara", "senzasms", 1);
        assertSoglie(credito(), "300 MB", "700 MB", "1000 MB", "45 min", "55 min", "100 min", "#", "#", "#");
    }

    @Test
    public void soloCreditoScaricaIlCredito() throws Exception {
        // lo spazio della password passa da Codifica come %20
        Schermata_v4 schermata = scaricaFinoAlRisultato("anna", "solo credito", 2);
        Credito c = credito();
        assertEquals("7,50", c.credito);
        assertEquals("#", c.internet.getRimanente());
        assertEquals("#", c.voce.getRimanente());
        // soglie a "#": solo il blocco del credito, la cui riga va da x=0
        int[] punti = dipingi(schermata);
        assertTrue(acceso(punti, schermata, 0, 60));
        for (int y = 60 + schermata.Grandezza_credito; y < schermata.getHeight(); y++)
            for (int x = 0; x < schermata.getWidth(); x++)
                assertFalse(x + "," + y, acceso(punti, schermata, x, y));
    }

    private static void attendiErrore() {
        Emulatore.attendi(() -> Emulatore.corrente() instanceof Form
                && Emulatore.testo((Form) Emulatore.corrente()).contains("Attenzione ho riscontrato un errore..."));
        assertEquals("Scarica", Emulatore.corrente().getTitle());
    }

    @Test
    public void passwordErrataSitoGuastoOCreditoAssenteMostranoLErroreEExitChiude() {
        Emulatore.scarica("mario", "sbagliata", 0, false);
        attendiErrore();
        ServerSelfcare.guasto = true;
        try {
            Emulatore.riavvia();
            Emulatore.scarica("mario", "segreta", 0, false);
            attendiErrore();
        } finally {
            ServerSelfcare.guasto = false;
        }
        // pagina del credito senza "Il tuo Credito Residuo"
        Emulatore.riavvia();
        Emulatore.scarica("piero", "senzacredito", 2, false);
        attendiErrore();
        MIDlet ultimo = MIDletBridge.getCurrentMIDlet();
        Emulatore.comando("Exit");
        Emulatore.attendi(() -> MIDletBridge.getCurrentMIDlet() != ultimo);
    }

    @Test
    public void loScorrimentoRestaEntroIlLimite() throws Exception {
        Schermata_v4 schermata = scaricaFinoAlRisultato("luigi", "ricarica3", 1);
        DisplayAccess schermo = MIDletBridge.getMIDletAccess().getDisplayAccess();
        assertTrue(schermata.limite > 0);
        for (int giu : new int[] {schermata.getKeyCode(Canvas.DOWN), Canvas.KEY_NUM8}) {
            for (int i = 0; i < 20; i++)
                schermo.keyPressed(giu);
            Emulatore.smaltisciEventi();
            // il controllo precede il passo di 30: si puo' superare -limite di meno di 30
            assertTrue(schermata.pos_y <= -schermata.limite && schermata.pos_y > -schermata.limite - 30);
            for (int i = 0; i < 20; i++)
                schermo.keyPressed(giu == Canvas.KEY_NUM8 ? Canvas.KEY_NUM2 : schermata.getKeyCode(Canvas.UP));
            Emulatore.smaltisciEventi();
            assertEquals(0, schermata.pos_y);
        }
        // lo schermo unisce i trascinamenti in coda: uno alla volta, come sotto il dito
        schermo.pointerPressed(50, 100);
        for (int i = 0; i < 30; i++) {
            schermo.pointerDragged(50, 60);
            Emulatore.smaltisciEventi();
        }
        assertTrue(schermata.pos_y <= -schermata.limite && schermata.pos_y > -schermata.limite - 15);
        for (int i = 0; i < 30; i++) {
            schermo.pointerDragged(50, 140);
            Emulatore.smaltisciEventi();
        }
        assertEquals(0, schermata.pos_y);
    }
}
