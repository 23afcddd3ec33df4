// CONTROFIGURA (stand-in) del sito self-care del gestore, che da qui non si raggiunge.
// Serve in HTTPS su 127.0.0.1:443 i soli indirizzi che apre Scarica.java; i conti vengono da
// stubs/utenti.txt e ogni pagina e' costruita a ogni richiesta dai dati del conto.
// Avvio, dalla radice del progetto e come root (porta 443): java stubs/ServerSelfcare.java
// Il nome del sito punta qui con stubs/hosts (-Djdk.net.hosts.file) e il certificato
// stubs/selfcare.p12 (password changeit) fa anche da truststore (-Djavax.net.ssl.trustStore).

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ServerSelfcare {

    static final String CARTELLA = "/selfcare/areaclienti133/";
    // Byte che Scarica salta prima di leggere ciascuna pagina
    static final int SALTO_CREDITO = 12000, SALTO_ABBONAMENTO = 9000, SALTO_RICARICABILE = 10000;
    static final String ACCESSO = "<html><body>Area Clienti: accedi con nome utente e password</body></html>";
    // Se vero ogni pagina risponde 500, come un sito guasto (lo impostano i test)
    static volatile boolean guasto;

    // utente -> {password, contratto, credito, internet, voce, sms}
    private final Map<String, String[]> conti = new HashMap<>();
    // cookie di sessione -> utente loggato ("" finche' non si e' loggato)
    private final Map<String, String> sessioni = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        new ServerSelfcare().avvia("stubs");
        System.out.println("Controfigura del sito self-care su https://127.0.0.1:443");
    }

    public void avvia(String cartella) throws Exception {
        for (String riga : Files.readAllLines(Paths.get(cartella, "utenti.txt"), StandardCharsets.UTF_8)) {
            if (riga.isEmpty() || riga.startsWith("#"))
                continue;
            String[] campi = riga.split(";", -1);
            conti.put(campi[0], Arrays.copyOfRange(campi, 1, campi.length));
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Paths.get(cartella, "selfcare.p12").toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/selfcare/", this::rispondi);
        server.start();
    }

    private void rispondi(HttpExchange ex) throws IOException {
        String percorso = ex.getRequestURI().getPath();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String utente = cookie == null ? null : sessioni.get(cookie.trim());
        if (guasto) {
            invia(ex, 500, "<html><body>Errore interno</body></html>");
        } else if (percorso.equals(CARTELLA + "4552_infoCosti_ITA_HTML.xsl")) {
            String sessione = "JSESSIONID=" + Long.toHexString(new SecureRandom().nextLong());
            sessioni.put(sessione, "");
            ex.getResponseHeaders().add("Set-Cookie", sessione + "; Path=/");
            invia(ex, 200, ACCESSO);
        } else if (percorso.equals("/selfcare/login") && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> modulo = new HashMap<>();
            String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String coppia : corpo.split("&")) {
                int uguale = coppia.indexOf('=');
                if (uguale > 0)
                    modulo.put(coppia.substring(0, uguale), URLDecoder.decode(coppia.substring(uguale + 1), "UTF-8"));
            }
            String[] conto = conti.get(modulo.get("username"));
            if (utente != null && conto != null && conto[0].equals(modulo.get("password"))) {
                sessioni.put(cookie.trim(), modulo.get("username"));
                ex.getResponseHeaders().add("Location", CARTELLA + "4552_infoCosti_ITA_LOGGED.xsl");
                invia(ex, 302, "302 Moved Temporarily");
            } else {
                invia(ex, 200, "<html><body>Nome utente o password errati</body></html>");
            }
        } else if (utente == null || utente.isEmpty()) {
            // senza login le pagine riservate mostrano quella d'accesso
            invia(ex, percorso.endsWith("_LOGGED.xsl") ? 200 : 404, ACCESSO);
        } else if (percorso.equals(CARTELLA + "4552_infoCosti_ITA_LOGGED.xsl")) {
            String[] conto = conti.get(utente);
            // 22 caratteri di etichetta e 13 di marcatura senza '/': il valore parte a +35 e
            // finisce 7 caratteri prima della prima '/' successiva
            // un credito vuoto in utenti.txt toglie il credito dalla pagina
            invia(ex, 200, pagina(SALTO_CREDITO, conto[2].isEmpty() ? ""
                    : "<p>Il tuo Credito Residuo:&nbsp;<span>" + conto[2] + "&euro;</span></p>"));
        } else if (percorso.equals(CARTELLA + "4552_soglie_ITA_LOGGED.xsl")) {
            String[] conto = conti.get(utente);
            boolean abbonamento = conto[1].equals("0");
            String[] etichette = abbonamento
                    ? new String[] {"Internet sotto rete Tre", "Chiamate e Videochiamate Nazionali", "SMS e MMS Nazionali"}
                    : new String[] {"Traffico dati sotto copertura 3", "Voce e Video 3", "SMS e MMS 3"};
            StringBuilder tabella = new StringBuilder("<table>\n<tr><th>Soglia</th><th>Effettuato</th><th>Rimanente</th><th>Totale</th></tr>\n");
            for (int i = 0; i < 3; i++) {
                if (conto[3 + i].isEmpty())
                    continue; // soglia vuota in utenti.txt: riga assente
                tabella.append("<tr><td>").append(etichette[i]).append("</td>");
                for (String valore : conto[3 + i].split("\\|"))
                    tabella.append("<td>").append(valore).append("&nbsp;</td>");
                tabella.append("</tr>\n");
            }
            invia(ex, 200, pagina(abbonamento ? SALTO_ABBONAMENTO : SALTO_RICARICABILE, tabella + "</table>"));
        } else {
            invia(ex, 404, "<html><body>Pagina non trovata</body></html>");
        }
    }

    // Pagina i cui dati cominciano poco dopo i byte che Scarica salta
    private static String pagina(int salto, String dati) {
        StringBuilder p = new StringBuilder("<html><head><title>Area Clienti</title></head><body>\n<!--");
        while (p.length() < salto + 40)
            p.append(' ');
        return p.append("-->\n").append(dati).append("\n</body></html>").toString();
    }

    private static void invia(HttpExchange ex, int stato, String testo) throws IOException {
        byte[] corpo = testo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(stato, corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }
}
