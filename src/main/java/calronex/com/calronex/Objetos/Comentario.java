/*
 * Plain bean for one chat comment; author, date and message are all stored as strings, and nothing
 * in this class parses or validates the date.
 */
package calronex.com.calronex.Objetos;

public class Comentario {

    private String autor;
    private String fecha;
    private String mensaje;

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
