/*
 * Background thread that logs into an HTTPS self-care site and scrapes the credit and usage
 * thresholds into objects shared through Credito. Credito builds it, shows its form and then calls
 * start. run works in a fixed order: it fetches a session cookie from a page requested without
 * one, then posts the credentials with that cookie. Then, according to Credito.Tipo_contratto, it
 * reads the threshold page, the credit page or both, advancing the Gauge and appending status
 * lines along the way. The parsed values land in the Internet, Voce and SMS holders and in
 * Credito.credito, after which Credito shows the result screen.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class Scarica extends Thread implements CommandListener {

    private Credito credito;
    /**
     * Session cookie in "name=value" form from Ottieni_cookie, sent as the Cookie header on every
     * later request.
     */
    private String cookie;
    public Form form;
    private Gauge gaProgress;
    /**
     * Copied in the constructor, so changes made in Credito after construction are not seen here.
     */
    private String Nome_utente;
    private String Password;
    //CONTENITORI
    public Internet inter;
    public Voce voce;
    public SMS sms;
    //COMANDI
    private Command exit;

    public Scarica(Credito c) {
        this.credito = c;
        this.Nome_utente = c.nome_utente;
        this.Password = c.password;
        this.form = new Form("Scarica");
        this.form.append("Scarico i dati... attendi");
        // The Gauge runs from 0 to 100 and starts at 1; each branch of run adds steps that total
        // 100.
        gaProgress = new Gauge("Download Progress", false, 100, 1);
        this.form.append(gaProgress);
        this.exit = new Command("Exit", Command.STOP, 1);
        this.form.setCommandListener(this);
        this.form.addCommand(exit);
        this.inter = c.internet;
        this.voce = c.voce;
        this.sms = c.sms;
    }

    /**
     * Any IOException, whether from the network, a rejected login, a missing cookie or a missing
     * credit label, stops the sequence and leaves this form showing an error line with only Exit
     * available; the result screen is reached only when every step succeeds.
     */
    public void run() {
        try {
            //OTTIENI COOKIE
            this.form.append("Ottengo il cookie... ");
            this.cookie = Ottieni_cookie();
            this.gaProgress.setValue(this.gaProgress.getValue() + 25);
            this.form.append("Ok\n");
            //LOGGATI
            this.form.append("Mi sto loggando... ");
            if (!this.Loggati(cookie))
                throw new IOException("Login non riuscito");
            this.gaProgress.setValue(this.gaProgress.getValue() + 25);
            this.form.append("OK\n");
            // The values follow Login's choice order; an index outside 0..2 downloads nothing and
            // goes straight to the result screen.
            switch (credito.Tipo_contratto) {
                case 0:
                    //SCARICA LE SOGLIE DI Abbonamento
                    this.form.append("Scaricato Le soglie... \n");
                    this.Scarica_soglie_abbonamento(cookie);
                    this.gaProgress.setValue(this.gaProgress.getValue() + 50);
                    this.form.append("OK\n");
                    this.form.append("Scaricamento completato\n");
                    break;
                case 1:
                    //SCARICA CREDITO
                    this.form.append("Scarico il credito... ");
                    // Stored on Credito itself, replacing its "#" default.
                    this.credito.credito = Scarica_credito(cookie);
                    this.gaProgress.setValue(this.gaProgress.getValue() + 25);
                    this.form.append("OK\n");
                    //SCARICA LE SOGLIE
                    this.form.append("Scaricato Le soglie... \n");
                    this.Scarica_soglie(cookie);
                    this.gaProgress.setValue(this.gaProgress.getValue() + 25);
                    this.form.append("OK\n");
                    this.form.append("Scaricamento completato\n");
                    break;
                case 2:
                    //SCARICA CREDITO
                    this.form.append("Scarico solo il credito... ");
                    this.credito.credito = Scarica_credito(cookie);
                    this.gaProgress.setValue(this.gaProgress.getValue() + 50);
                    this.form.append("OK\n");
                    this.form.append("Scaricamento completato\n");
                    break;
            }
            Thread.sleep(100);
            this.credito.Mostra_Schermata();
        } catch (IOException e) {
            this.form.append("Attenzione ho riscontrato un errore...\n");
        } catch (InterruptedException e) {
            this.form.append("Attenzione ho riscontrato un errore...\n");
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Exit ends the whole MIDlet, even while this thread is still downloading.
        if (c == this.exit) {
            this.credito.Exit();
        }
    }

    private String Ottieni_cookie() throws IOException {
        // No cookie is sent here; the Set-cookie header of the response supplies one.
        HttpsConnection connection = (HttpsConnection) Connector.open("https://areaclienti.tre.it/selfcare/areaclienti133/4552_infoCosti_ITA_HTML.xsl");
        String input = null;
        if (connection.getResponseCode() == HttpConnection.HTTP_OK) {

            input = connection.getHeaderField("Set-cookie");
        }
        connection.close();
        //RISPOSTA NON 200 O SENZA COOKIE
        if (input == null)
            throw new IOException("Cookie mancante");
        // Keeps only the part before the first ';', so "SID=abc; Path=/" gives "SID=abc" and the
        // attributes are dropped.
        String cookie = input.substring(0, input.indexOf(";"));
        return cookie;
    }

    private boolean Loggati(String cookie) throws IOException {

        HttpsConnection connection = (HttpsConnection) Connector.open("https://areaclienti.tre.it/selfcare/login");
        // The credentials go in a form-encoded POST body, each value escaped by Codifica, so a
        // username "a b" is sent as "a%20b".
        connection.setRequestMethod(HttpConnection.POST);
        connection.setRequestProperty("Cookie", cookie);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        OutputStream out = connection.openOutputStream();
        String data = "proposition=consumer&username=" + Codifica(Nome_utente) + "&password=" + Codifica(Password);
        out.write(data.getBytes());
        out.close();

        InputStream in = connection.openInputStream();
        int ch;
        StringBuffer buffer = new StringBuffer();
        // The whole body is read one byte at a time, each byte widened to a char, so multi-byte
        // text is not decoded.
        while ((ch = in.read()) != -1) {

            buffer.append((char) ch);
        }
        String testo = buffer.toString();
        in.close();
        connection.close();
        
        // Success is judged only by this text appearing in the body, not by the HTTP status code
        // of the connection.
        int pos = testo.indexOf("302 Moved Temporarily");
        if (pos >= 0) {
      
            return true;
        } else {
        
            return false;
        }
    }

    //CODIFICA UN VALORE PER IL CORPO application/x-www-form-urlencoded
    private static String Codifica(String valore) {
        // Letters, digits and - _ . * pass through unchanged; every other byte becomes %XY in
        // upper-case hex, so "a b@" becomes "a%20b%40" and a space is never turned into '+'.
        final String esadecimali = "0123456789ABCDEF";
        // String.valueOf turns a null value into the text "null" instead of failing.
        byte[] b = String.valueOf(valore).getBytes();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xff maps negative bytes into 0..255, so c >> 4 and c & 15 each index
            // one of the 16 hex digits; for example, byte -61 gives c 195 and "%C3".
            int c = b[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                buffer.append((char) c);
            } else {
                buffer.append('%').append(esadecimali.charAt(c >> 4)).append(esadecimali.charAt(c & 15));
            }
        }
        return buffer.toString();
    }

    /**
     * Reads only a window of the logged-in page: it skips the first 12000 bytes and keeps at most
     * 600 more, so the label is searched for only inside that window.
     */
    private String Scarica_credito(String cookie) throws IOException {

        HttpsConnection connection = (HttpsConnection) Connector.open("https://areaclienti.tre.it/selfcare/areaclienti133/4552_infoCosti_ITA_LOGGED.xsl");
        connection.setRequestProperty("Cookie", cookie);
        InputStream in = connection.openInputStream();
        StringBuffer buffer = new StringBuffer();
        int p, ch = 0;
        in.skip(12000);
        for (p = 0; p < 600; p++) {
            ch = in.read();
            if (ch == -1)
                break;
            buffer.append((char) ch);
        }
        in.close();
        connection.close();

        String testo = buffer.toString();
        int pos = testo.indexOf("Il tuo Credito Residuo");
        // Throws when the label or a later '/' is missing, so run reports an error instead of
        // storing a value.
        if (pos < 0 || testo.indexOf('/', pos) < 0)
            throw new IOException("Credito non trovato");
        // The credit is cut at fixed offsets, from 35 characters after the start of the label up
        // to 7 characters before the first '/' that follows it.
        String credito = testo.substring(pos + 35, testo.indexOf('/', pos) - 7);

        return credito;
    }

    /**
     * Used for contract type 0: it skips the first 9000 bytes of the threshold page, reads the
     * rest, and fills Internet, Voce and SMS from three table rows located by their labels.
     */
    private void Scarica_soglie_abbonamento(String cookie) throws IOException {

        HttpsConnection connection = (HttpsConnection) Connector.open("https://areaclienti.tre.it/selfcare/areaclienti133/4552_soglie_ITA_LOGGED.xsl");
        connection.setRequestProperty("Cookie", cookie);
        InputStream in = connection.openInputStream();
        in.skip(9000);
        StringBuffer buffer = new StringBuffer();
        int ch;
        while ((ch = in.read()) != -1) {

            buffer.append((char) ch);
        }
        in.close();
        connection.close();
        String testo = buffer.toString();
        int pos = 0, pos2 = 0;
        pos = testo.indexOf("Internet sotto rete Tre");
        // Each row is cut from its label to the next "</tr>", then three cells are read in turn,
        // each running from after "<td>" up to the next '&';
        // "<td>10&nbsp;MB</td><td>90&nbsp;MB</td><td>100&nbsp;MB" gives used 10, remaining 90 and
        // total 100.
        if (pos > 0) {

            pos2 = testo.indexOf("</tr>", pos);
            String internet = testo.substring(pos, pos2);

            pos = internet.indexOf("<td>");
            pos2 = internet.indexOf("&", pos);
            inter.setEffettuato(internet.substring(pos + 4, pos2));
            // Cutting at the '&' just used moves the next "<td>" search past the cell already
            // read.
            internet = internet.substring(pos2, internet.length());

            pos = internet.indexOf("<td>");
            pos2 = internet.indexOf("&", pos);
            inter.setRimanente(internet.substring(pos + 4, pos2));
            internet = internet.substring(pos2, internet.length());

            pos = internet.indexOf("<td>");
            pos2 = internet.indexOf("&", pos);
            inter.setTotale(internet.substring(pos + 4, pos2));
        }
        //VOCE
        pos = testo.indexOf("Chiamate e Videochiamate Nazionali");
        // Same three-cell parse as the data row; if the label is missing, Voce is left untouched.
        if (pos > 0) {
            pos2 = testo.indexOf("</tr>", pos);
            String riga_voce = testo.substring(pos, pos2);

            pos = riga_voce.indexOf("<td>");
            pos2 = riga_voce.indexOf("&", pos);
            voce.setEffettuato(riga_voce.substring(pos + 4, pos2));
            riga_voce = riga_voce.substring(pos2, riga_voce.length());

            pos = riga_voce.indexOf("<td>");
            pos2 = riga_voce.indexOf("&", pos);
            voce.setRimanente(riga_voce.substring(pos + 4, pos2));
            riga_voce = riga_voce.substring(pos2, riga_voce.length());

            pos = riga_voce.indexOf("<td>");
            pos2 = riga_voce.indexOf("&", pos);
            voce.setTotale(riga_voce.substring(pos + 4, pos2));
        }
        //SMS
        pos = testo.indexOf("SMS e MMS Nazionali");
        // Same parse again; if the label is missing, SMS is left untouched.
        if (pos > 0) {
            pos2 = testo.indexOf("</tr>", pos);
            String riga_sms = testo.substring(pos, pos2);

            pos = riga_sms.indexOf("<td>");
            pos2 = riga_sms.indexOf("&", pos);
            sms.setEffettuato(riga_sms.substring(pos + 4, pos2));
            riga_sms = riga_sms.substring(pos2, riga_sms.length());

            pos = riga_sms.indexOf("<td>");
            pos2 = riga_sms.indexOf("&", pos);
            sms.setRimanente(riga_sms.substring(pos + 4, pos2));
            riga_sms = riga_sms.substring(pos2, riga_sms.length());

            pos = riga_sms.indexOf("<td>");
            pos2 = riga_sms.indexOf("&", pos);
            sms.setTotale(riga_sms.substring(pos + 4, pos2));
        }

    }

    /**
     * Used for contract type 1: same page and same cell parsing as Scarica_soglie_abbonamento, but
     * it skips 10000 bytes and matches different row labels.
     */
    private void Scarica_soglie(String cookie) throws IOException {

        HttpsConnection connection = (HttpsConnection) Connector.open("https://areaclienti.tre.it/selfcare/areaclienti133/4552_soglie_ITA_LOGGED.xsl");
        connection.setRequestProperty("Cookie", cookie);
        InputStream in = connection.openInputStream();
        in.skip(10000);
        StringBuffer buffer = new StringBuffer();
        int ch;
        while ((ch = in.read()) != -1) {

            buffer.append((char) ch);
        }
        in.close();
        connection.close();
        String testo = buffer.toString();
        int pos = 0, pos2 = 0;
        pos = testo.indexOf("Traffico dati sotto copertura 3");
        if (pos > 0) {

            pos2 = testo.indexOf("</tr>", pos);
            String internet = testo.substring(pos, pos2);

            pos = internet.indexOf("<td>");
            pos2 = internet.indexOf("&", pos);
            inter.setEffettuato(internet.substring(pos + 4, pos2));
            internet = internet.substring(pos2, internet.length());

            pos = internet.indexOf("<td>");
            pos2 = internet.indexOf("&", pos);
            inter.setRimanente(internet.substring(pos + 4, pos2));
            internet = internet.substring(pos2, internet.length());

            pos = internet.indexOf("<td>");
            pos2 = internet.indexOf("&", pos);
            inter.setTotale(internet.substring(pos + 4, pos2));
        }
        //VOCE
        pos = testo.indexOf("Voce e Video 3");
        if (pos > 0) {
            pos2 = testo.indexOf("</tr>", pos);
            String riga_voce = testo.substring(pos, pos2);
            pos = riga_voce.indexOf("<td>");
            pos2 = riga_voce.indexOf("&", pos);
            voce.setEffettuato(riga_voce.substring(pos + 4, pos2));
            riga_voce = riga_voce.substring(pos2, riga_voce.length());

            pos = riga_voce.indexOf("<td>");
            pos2 = riga_voce.indexOf("&", pos);
            voce.setRimanente(riga_voce.substring(pos + 4, pos2));
            riga_voce = riga_voce.substring(pos2, riga_voce.length());

            pos = riga_voce.indexOf("<td>");
            pos2 = riga_voce.indexOf("&", pos);
            voce.setTotale(riga_voce.substring(pos + 4, pos2));
            //SMS
            pos = testo.indexOf("SMS e MMS 3");
            // This lookup runs only when the voice row was found, so without that row SMS keeps
            // its previous values.
            if (pos > 0) {
                pos2 = testo.indexOf("</tr>", pos);
                String riga_sms = testo.substring(pos, pos2);

                pos = riga_sms.indexOf("<td>");
                pos2 = riga_sms.indexOf("&", pos);
                sms.setEffettuato(riga_sms.substring(pos + 4, pos2));
                riga_sms = riga_sms.substring(pos2, riga_sms.length());

                pos = riga_sms.indexOf("<td>");
                pos2 = riga_sms.indexOf("&", pos);
                sms.setRimanente(riga_sms.substring(pos + 4, pos2));
                riga_sms = riga_sms.substring(pos2, riga_sms.length());

                pos = riga_sms.indexOf("<td>");
                pos2 = riga_sms.indexOf("&", pos);
                sms.setTotale(riga_sms.substring(pos + 4, pos2));
            }
        }
    }
}
