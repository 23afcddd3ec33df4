import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Like the list screen with keys, but it picks blocks by Credito.Tipo_contratto and also scrolls
 * by dragging.
 */
public class Schermata_v3 extends Canvas implements CommandListener{
	
	private Credito credito;
	private Command exit;
	
	String rimanente;
	String internet_usato;
	String internet_rimasto;
	String voce_usato;
	String voce_rimanente;
	String sms_mandati;
	String sms_rimasti;
	
	int pos_y = 0;
	
	// Variabili usate per il trascinamento
	int press;
	int release;

	private String keyText = null;
	
	private Font f1,f2;
	
	// Altezze dei font usati e dimensioni dei riquadri
	int grandezza_yf1, grandezza_yf2, Grandezza, Grandezza_credito, limite;
	
	// Immagini delle frecce di scrolling
	Image freccia,freccia2;
	
	// Costruttore generale della schermata
	public Schermata_v3(String title, Credito c) {
		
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
		// Grandezza is the threshold block height and Grandezza_credito the credit block height. With
		// font heights 20 and 16 they are 87 and 61, giving limite 92 on a 320-pixel canvas.
		Grandezza_credito = grandezza_yf1 + grandezza_yf2 + 25;
		
		// Definisce il limite di scrolling possibile
		limite = 60 + Grandezza_credito + 3*Grandezza + 30 - getHeight();
		
		// Inserisce le frecce nelle immagini
		try {
			// On IOException only the trace is printed and both images stay null.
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
		
		// Sceglie cosa disegnare in base al tipo di contratto
		if(credito.Tipo_contratto==1){

		// Type 1 shows credit plus the three thresholds, 0 only the thresholds, 2 only the credit.
		// Any other value leaves the area under the title bar empty.
		disegno_Credito(g, rimanente, posizione + pos_y);
		posizione += Grandezza_credito + 10;
	
		disegno(g, "Internet", internet_usato, internet_rimasto, posizione + pos_y);
		posizione += Grandezza + 10;
		disegno(g, "Voce", voce_usato, voce_rimanente, posizione + pos_y);
		posizione += Grandezza + 10;
		disegno(g, "SMS", sms_mandati, sms_rimasti, posizione + pos_y);
		
		}else if(credito.Tipo_contratto==0){
			
			// Without the credit block the first threshold starts right at y=60.
			disegno(g, "Internet", internet_usato, internet_rimasto, posizione + pos_y);
			posizione += Grandezza + 10;
			disegno(g, "Voce", voce_usato, voce_rimanente, posizione + pos_y);
			posizione += Grandezza + 10;
			disegno(g, "SMS", sms_mandati, sms_rimasti, posizione + pos_y);

		}else if(credito.Tipo_contratto==2){
			
			disegno_Credito(g, rimanente, posizione + pos_y);
			posizione += Grandezza_credito + 10;

		}
		
		// Disegno della barra orizzontale con il titolo
		g.setColor(0xFF30);
		// Painted after the content so blocks scrolled upward pass under the title bar.
		g.fillRect(0, 0, this.getWidth(), 40);
		
		g.setFont(f1);
		g.setColor(0);
		g.drawString("Credito e soglie", 10, 12, Graphics.LEFT | Graphics.TOP);
	}
	

	
	// Disegna le varie soglie, divise da tipologia: SMS, Internet, Voce
	protected void disegno(Graphics g, String tipo, String usato, String rimanente, int pos){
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
			// Steps of 30 checked before moving, so pos_y may end up to 29 past -limite.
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
		// The start y stays fixed for the whole drag. Each later position is compared with it, not
		// with the previous event.
		press = y;
		repaint();
	}
	
	// Gestisce il trascinamento, con lo scrolling
	public void pointerDragged(int x, int y){
		// Every drag event moves 15 pixels while the pointer is above or below the press point.
		// Speed follows the event rate, not the distance, and y equal to press does nothing.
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
			// Leaving the screen is handled by Credito.
			credito.Exit();
		}
		
	}
}
