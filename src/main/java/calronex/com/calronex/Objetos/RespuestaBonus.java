/*
 * Plain bean for one bonus answer option: a numeric id (idRespusta, spelled as it stands) and its
 * description text.
 */
package calronex.com.calronex.Objetos;

public class RespuestaBonus {

    private int idRespusta;
    private String descripcion;

    public int getIdRespusta() {
        return idRespusta;
    }

    public void setIdRespusta(int idRespusta) {
        this.idRespusta = idRespusta;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
