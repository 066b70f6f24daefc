/*
 * Plain bean for a gallery album holding its id, name and cover in portada; AlbumsTest expects
 * portada to be a full cover URL.
 */
package calronex.com.calronex.Objetos;

public class Album {

    private int id;
    private String nombre;
    private String portada;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getPortada() {
        return portada;
    }

    public void setPortada(String portada) {
        this.portada = portada;
    }
}
