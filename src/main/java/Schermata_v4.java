import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Like the touch-scrolling screen, but it hides each service whose value is exactly "#", the
 * marker Voce holds until set.
 */
public class Schermata_v4 extends Canvas implements CommandListener{
	
	private Credito credito;
	private Command exit;
	
	// Variabili
	String rimanente;
	String internet_usato;
	String internet_rimasto;
	String voce_usato;
	String voce_rimanente;
	String sms_mandati;
	String sms_rimasti;
	
	// Posizione Y iniziale. Serve per effettuare lo scrolling
	int pos_y = 0;
	
	// Variabili usate per il trascinamento
	int press;
	int release;

	// Variabile che contiene il nome del tasto premuto
	private String keyText = null;
	
	private Font f1,f2;
	
	// Altezze dei font usati e dimensioni dei riquadri
	int grandezza_yf1, grandezza_yf2, Grandezza, Grandezza_credito, limite;
	
	// Immagini delle frecce di scrolling
	Image freccia,freccia2;
	
	// Costruttore generale della schermata
	public Schermata_v4(String title, Credito c) {
		
		credito = c; // Crea il riferimento al campo
		
		
		// Setta le variabili con i valori recuperati dalla classe chiamante
		rimanente = c.credito;
		internet_usato = c.internet.getEffettuato();
		internet_rimasto = c.internet.getRimanente();
		voce_usato = c.voce.getEffettuato();
		voce_rimanente = c.voce.getRimanente();
		sms_mandati = c.sms.getEffettuato();
		sms_rimasti = c.sms.getRimanente();
		
		// Crea i font f1(grande) e f2(medio), entrambi in grassetto
		f1 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		f2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		// Recupera la dimensioni dei font
		grandezza_yf1 = f1.getHeight();
		grandezza_yf2 = f2.getHeight();
		
		// Setta la grandezza dei rettangoli Soglia e Credito
		Grandezza = grandezza_yf1 + 2*grandezza_yf2 + 35;
		// With font heights 20 and 16, Grandezza is 87 and Grandezza_credito is 61. limite always
		// assumes all four blocks.
		Grandezza_credito = grandezza_yf1 + grandezza_yf2 + 25;
		
		// Definisce il limite di scrolling possibile
		limite = 60 + Grandezza_credito + 3*Grandezza + 30 - getHeight();
		
		// Inserisce le frecce nelle immagini
		try {
			freccia = Image.createImage("/freccia.png");
			freccia2 = Image.createImage("/freccia2.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Inizializza i Comandi
		exit = new Command("Exit", Command.STOP, 1);
		
		
		// Aggiunge i comandi alla schermata
		setCommandListener(this);
		addCommand(exit);
		
	}
	
	protected void paint(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		int posizione = 60;
		
		// Controlla quali servizi sono presenti e visualizza solo
		// quelli che non sono settati su "#"
		if(rimanente.compareTo("#")!=0){	
			// compareTo returns 0 only for the exact string "#", so an empty or spaced value still
			// gets a block.
			disegno_Credito(g, rimanente, posizione + pos_y);
			// posizione grows only for drawn blocks, so hidden ones leave no gap.
			posizione += Grandezza_credito + 10;
		}
		if(internet_rimasto.compareTo("#")!=0){
			disegno(g, "Internet", internet_usato, internet_rimasto, posizione + pos_y);
			posizione += Grandezza + 10;
		}
		if(voce_rimanente.compareTo("#")!=0){
			disegno(g, "Voce", voce_usato, voce_rimanente, posizione + pos_y);
			posizione += Grandezza + 10;
		}
		if(sms_rimasti.compareTo("#")!=0){
			disegno(g, "SMS", sms_mandati, sms_rimasti, posizione + pos_y);
		}
	
		// Disegno della barra orizzontale con il titolo
		g.setColor(0xFF30);
		// Drawn last so scrolled blocks disappear under the 40-pixel bar.
		g.fillRect(0, 0, this.getWidth(), 40);
		
		g.setFont(f1);
		g.setColor(0);
		g.drawString("Credito e soglie", 10, 12, Graphics.LEFT | Graphics.TOP);
	}
	

	
	// Disegna le varie soglie, divise da tipologia: SMS, Internet, Voce
	protected void disegno(Graphics g, String tipo, String usato, String rimanente, int pos){
		// Occupies Grandezza pixels from pos, matching the step used in paint.
		g.setColor(0xFF30);
		g.setFont(f1);
		g.drawRoundRect(5, pos, this.getWidth()-15, grandezza_yf1 + 10, 15, 15);
		pos += 5;
		g.drawString(tipo, 20, pos, Graphics.LEFT | Graphics.TOP);
		pos += grandezza_yf1 + 5;
		g.drawRect(15, pos, this.getWidth()-35, 2*grandezza_yf2 + 25);
		pos += 10;
		g.setFont(f2);
		g.setColor(0xFFFFFF);
		g.drawString("Effettuato:", 20, pos, Graphics.LEFT | Graphics.TOP);
		g.setFont(f1);
		g.setColor(0xFF0000);
		g.drawString(usato, f2.stringWidth("Effettuato:") + 30, pos, Graphics.LEFT | Graphics.TOP);
		pos += grandezza_yf2 + 10;
		g.setFont(f2);
		g.setColor(0xFFFFFF);
		g.drawString("Rimanente:", 20, pos, Graphics.LEFT | Graphics.TOP);
		g.setFont(f1);
		g.setColor(0xFF0000);
		g.drawString(rimanente, f2.stringWidth("Effettuato:") + 30, pos, Graphics.LEFT | Graphics.TOP);
	}
	
	protected void disegno_SMS(Graphics g, String tipo, String usato, String rimanente, int pos){
		g.setColor(0xFF30);
		g.setFont(f1);
		g.drawRoundRect(5, pos, this.getWidth()-15, grandezza_yf1 + 10, 15, 15);
		pos += 5;
		g.drawString(tipo, 20, pos, Graphics.LEFT | Graphics.TOP);
		pos += grandezza_yf1 + 5;
		g.drawRect(15, pos, this.getWidth()-35, 2*grandezza_yf2 + 25);
		pos += 10;
		g.setFont(f2);
		g.setColor(0xFFFFFF);
		g.drawString("Mandati:", 20, pos, Graphics.LEFT | Graphics.TOP);
		g.setFont(f1);
		g.setColor(0xFF0000);
		g.drawString(usato, f2.stringWidth("Rimanenti:") + 30, pos, Graphics.LEFT | Graphics.TOP);
		pos += grandezza_yf2 + 10;
		g.setFont(f2);
		g.setColor(0xFFFFFF);
		g.drawString("Rimanenti:", 20, pos, Graphics.LEFT | Graphics.TOP);
		g.setFont(f1);
		g.setColor(0xFF0000);
		g.drawString(rimanente, f2.stringWidth("Rimanenti:") + 30, pos, Graphics.LEFT | Graphics.TOP);
	}
	

	// Disegna il valore del credito attuale.
	protected void disegno_Credito(Graphics g, String usato, int pos){
		g.setFont(f1);
		g.setColor(0xFF30);
		g.drawLine(0, pos, this.getWidth(), pos);
		g.drawString("Credito", 10, pos + 5, Graphics.LEFT | Graphics.TOP);
		g.drawLine(0, pos + grandezza_yf1 + 5, this.getWidth(), pos + grandezza_yf1 + 5);
		
		g.setFont(f2);
		g.setColor(0xFFFFFF);
		g.drawString("Rimanente:", 10, pos + grandezza_yf1 + 20, Graphics.LEFT | Graphics.TOP);
		g.setFont(f1);
		g.setColor(0xFF0000);
		g.drawString(usato + " "+"\u20ac", f2.stringWidth("Rimanente:") + 20, pos + grandezza_yf1 + 20, Graphics.LEFT | Graphics.TOP);
		
	}
	
	
	protected void keyPressed(int keyCode){

		keyText = getKeyName(keyCode);
		
		if(keyText.equals("DOWN") || keyText.equals("8")){
			// Checked before the 30-pixel step, so the offset may pass -limite by up to 29.
			if(pos_y>-limite)
				pos_y -= 30;
		}
		
		if(keyText.equals("UP") || keyText.equals("2")){
			if(pos_y<0)
				pos_y += 30;
		}
		
		repaint();
	}
	
	// Gestisce l'eventuale inizio del trascinamento
	public void pointerPressed(int x, int y){
		// Fixed reference for the whole drag.
		press = y;
		repaint();
	}
	
	// Gestisce il trascinamento, con lo scrolling
	public void pointerDragged(int x, int y){
		// 15 pixels per drag event while the pointer stays on one side of the press point.
		if(y<press)
			if(pos_y>-limite)
				pos_y -= 15;
		if(y>press)
			if(pos_y<0)
				pos_y += 15;
		repaint();
	}
	

	public void commandAction(Command c, Displayable d) {
		if(c == exit){
			credito.Exit();
		}
		
	}
}
