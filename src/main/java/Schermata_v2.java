import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable screen showing the credit and the Internet, voice and SMS thresholds under a fixed
 * title bar. The values are read once here, so later changes in Credito appear only on a new
 * instance.
 */
public class Schermata_v2 extends Canvas implements CommandListener{
	
	private Credito credito;
	private Command exit;
	
	String rimanente;
	String internet_usato;
	String internet_rimasto;
	String voce_usato;
	String voce_rimanente;
	String sms_mandati;
	String sms_rimasti;
	
	/**
	 * Vertical scroll offset added to every block's y. It starts at 0, the top, and only moves in
	 * steps of 30.
	 */
	int pos_y = 0;
	
	private String keyText = null;
	
	private Font f1,f2;
	
	// Altezze dei font usati e dimensioni dei riquadri
	int grandezza_yf1, grandezza_yf2, Grandezza, Grandezza_credito, limite;
	
	// Costruttore generale della schermata
	public Schermata_v2(String title, Credito c) {
		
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
		// Grandezza is the height of one threshold block and Grandezza_credito that of the credit
		// block. With font heights 20 and 16 they are 87 and 61, and on a 320-pixel canvas
		// limite = 60+61+3*87+30-320 = 92. A limite of 0 or less means everything fits and
		// scrolling down is blocked.
		Grandezza_credito = grandezza_yf1 + grandezza_yf2 + 25;
		
		// Definisce il limite di scrolling possibile
		limite = 60 + Grandezza_credito + 3*Grandezza + 30 - getHeight();
			
		
		// Inizializza i Comandi
		exit = new Command("Exit", Command.STOP, 1);
		
		
		// Aggiunge i comandi alla schermata
		setCommandListener(this);
		addCommand(exit);
		
	}
	
	/**
	 * Clears to black, then lays the blocks out top-down from y=60 shifted by pos_y. The title bar
	 * is drawn last.
	 */
	protected void paint(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		int posizione = 60;
		
		disegno_Credito(g, rimanente, posizione + pos_y);
		// The 10-pixel gap between blocks is part of the limite sum, so both must change together.
		posizione += Grandezza_credito + 10;
	
		disegno(g, "Internet", internet_usato, internet_rimasto, posizione + pos_y);
		posizione += Grandezza + 10;
		disegno(g, "Voce", voce_usato, voce_rimanente, posizione + pos_y);
		posizione += Grandezza + 10;
		disegno(g, "SMS", sms_mandati, sms_rimasti, posizione + pos_y);

	
		// Disegno della barra orizzontale con il titolo
		g.setColor(0xFF30);
		// Painted after the content so anything scrolled into the top 40 pixels is covered.
		g.fillRect(0, 0, this.getWidth(), 40);
		
		g.setFont(f1);
		g.setColor(0);
		g.drawString("Credito e soglie", 10, 12, Graphics.LEFT | Graphics.TOP);
	}
	

	
	// Disegna le varie soglie, divise da tipologia: SMS, Internet, Voce
	protected void disegno(Graphics g, String tipo, String usato, String rimanente, int pos){
		// Takes exactly Grandezza pixels from pos: a header of grandezza_yf1 + 10, then a box of
		// 2*grandezza_yf2 + 25. Changing either height means changing Grandezza too.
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
		// Values start past the label width in f2 plus 30, so both rows share one value column.
		g.drawString(usato, f2.stringWidth("Effettuato:") + 30, pos, Graphics.LEFT | Graphics.TOP);
		pos += grandezza_yf2 + 10;
		g.setFont(f2);
		g.setColor(0xFFFFFF);
		g.drawString("Rimanente:", 20, pos, Graphics.LEFT | Graphics.TOP);
		g.setFont(f1);
		g.setColor(0xFF0000);
		g.drawString(rimanente, f2.stringWidth("Effettuato:") + 30, pos, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Same layout and height as disegno, with the value column measured on "Rimanenti:".
	 */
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
		// Title between two horizontal lines, then the remaining credit with a euro sign. paint
		// reserves Grandezza_credito pixels for it.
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

		// Key names come from the device. The keypad digits 8 and 2 are matched too, for phones
		// without a named navigation key.
		keyText = getKeyName(keyCode);
		
		if(keyText.equals("DOWN") || keyText.equals("8")){
			// The check runs before the step, so pos_y can pass -limite by up to 29. With limite
			// 92 it goes 0, -30, -60, -90, -120.
			if(pos_y>-limite)
				pos_y -= 30;
		}
		
		// From 0, steps of 30 always land back on exactly 0.
		if(keyText.equals("UP") || keyText.equals("2")){
			if(pos_y<0)
				pos_y += 30;
		}
		
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		if(c == exit){
			// Leaving the screen is handled by Credito.
			credito.Exit();
		}
		
	}
}
