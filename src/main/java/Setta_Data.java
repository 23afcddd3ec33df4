import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Form for the date of the previous threshold renewal. Salva stores it in the RecordStore
 * "Data_v2".
 */
public class Setta_Data extends Form implements CommandListener, ItemStateListener {

	private Credito credito; // Campo che indica la classe principale
	private Command back, salva; // I comandi che saranno aggiunti all'interno della schermata
	private DateField dfDate; // Il DataField in cui si inserira' la data precedente alla scadenza
	
	// Schermata principale per l'inserimento della data precedente alla scadenza di una
	// determinata soglia
	public Setta_Data(String title, Credito c) {
		super(title);
		
		this.credito = c;
		
		
		//Aggiunge la stringa di spiegazione
		append("Se il tuo piano prevede una scadenza per la soglie inserisci " +
				"la data della precedente scadenza");
		
		// DateField per l'inserimento della data
		dfDate = new DateField("Clicca qui per inserire la data:", DateField.DATE);
		Date data = new Date();    // data attuale
		// Preset to today so the field starts with a value.
		dfDate.setDate(data);
		append(dfDate);
		
		// Assegnazione dei comandi
        back = new Command("Annulla", Command.BACK, 1);
		salva = new Command("Salva", Command.OK, 1);
		
		// Aggiunge i comandi alla schermata
		setCommandListener(this);
		setItemStateListener(this);
		addCommand(back);
		addCommand(salva);
		
	}

	

	/** Salva la data inserita nel RecordStore */
	public void Salva(){
		
		Date data = dfDate.getDate();
		try {
			// Created if absent. addRecord appends, so every save adds a new record and keeps the
			// older ones.
			RecordStore rs = RecordStore.openRecordStore("Data_v2", true);
			// Stored as decimal text of milliseconds since the epoch, e.g. one second after it
			// becomes "1000".
			String testo = Long.toString(data.getTime());
			byte[] rec = testo.getBytes();
			rs.addRecord(rec, 0, rec.length);
			
			rs.closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/** Gestione della schermata */
	public void commandAction(Command c, Displayable d) {
		if(c==salva){
			// Both commands go back to the login screen; only salva writes first.
			Salva();
			credito.Mostra_Login();
		}
		if(c==back){
			credito.Mostra_Login();
		}
		
	}



	public void itemStateChanged(Item item) {
		// Runs on every change of the date; the notice is appended only the first time, after the
		// explanation and the date field.
		dfDate.setLabel("Data inserita:");
		if (size() == 2)
			append("Dopo aver cliccato su salva sarà necessario riavviare l'applicazione");
	}

}
