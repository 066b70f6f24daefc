/*
 * Plain bean pairing a pilot's numeric id with the pilot's name; both default to 0 and null until
 * set.
 */
package calronex.com.calronex.Objetos;

public class Piloto {

    private int idPiloto;
    private String nombrePiloto;

    public int getIdPiloto() {
        return idPiloto;
    }

    public void setIdPiloto(int idPiloto) {
        this.idPiloto = idPiloto;
    }

    public String getNombrePiloto() {
        return nombrePiloto;
    }

    public void setNombrePiloto(String nombrePiloto) {
        this.nombrePiloto = nombrePiloto;
    }
}
