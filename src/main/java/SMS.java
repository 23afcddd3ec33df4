/**
 * Holds the used, remaining and total values Scarica parses from the SMS row, each "#" until set.
 */
public class SMS {
     String  Effettuato="#",
             Rimanente="#",
             TotaleSoglia="#";
    public void setEffettuato(String E){Effettuato=E;}
    public void setRimanente(String R){Rimanente=R;}
    public void setTotale(String T){TotaleSoglia=T;}
    public String  getEffettuato(){return Effettuato;}
    public String  getRimanente(){return Rimanente;}
    public String getTotale(){return TotaleSoglia;}
}
