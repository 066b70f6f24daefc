/*
 * Bean describing one programme: its id, two separate name fields (nombre and nombrePrograma), a
 * description and a date kept as plain text. Implementing Serializable lets an instance be stored
 * in an Intent extra or a Bundle, which requires every field to be serializable; all of them are
 * ints or Strings. Nothing here parses the date or checks that the two names differ.
 */
package calronex.com.calronex.Objetos;

import java.io.Serializable;

public class Programa implements Serializable {

    private int idPrograma;
    private String nombre;
    private String nombrePrograma;
    private String descripción;
    private String fecha;

    public int getIdPrograma() {
        return idPrograma;
    }

    public void setIdPrograma(int idPrograma) {
        this.idPrograma = idPrograma;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombrePrograma() {
        return nombrePrograma;
    }

    public void setNombrePrograma(String nombrePrograma) {
        this.nombrePrograma = nombrePrograma;
    }

    public String getDescripción() {
        return descripción;
    }

    public void setDescripción(String descripción) {
        this.descripción = descripción;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
