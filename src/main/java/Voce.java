// Classe usata per conservare le informazioni sulla voce

public class Voce {

	
	String Effettuato;
	String Rimanente;
	String TotaleSoglia;
	
	/**
	 * Each field starts as "#", the string Schermata_v4 checks remaining values against to leave a
	 * block undrawn.
	 */
	public Voce(){
		Effettuato = "#";
		Rimanente = "#";
		TotaleSoglia = "#";
	}
	
	/**
	 * The setters store the given string unchanged, with no parsing or null check.
	 */
	public void setEffettuato(String s){
		Effettuato = s;
	}
	
	public void setRimanente(String s){
		Rimanente = s;
	}
	
	public void setTotale(String s){
		TotaleSoglia = s;
	}
	
	public String getEffettuato(){
		return Effettuato;
	}
	
	public String getRimanente(){
		return Rimanente;
	}
	
	public String getTotale(){
		return TotaleSoglia;
	}
}
