/*
 * Plain bean pairing a country's numeric id with its display name.
 */
package calronex.com.calronex.Objetos;

public class Pais {

    private int id;
    private String nombre;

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
}
