/*
 * Bean for an app user's profile: first and last name, email, a country stored as an int (the same
 * type as Pais.getId), a nickname, an int type and an age kept as a String. No setter validates or
 * converts its value, so an age text is stored exactly as given and unset fields stay null or 0.
 */
package calronex.com.calronex.Objetos;

public class UsuarioApp {

    private String nombre;
    private String apellido;
    private String correo;
    private int pais;
    private String nickname;
    private int tipo;
    private String edad;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public int getPais() {
        return pais;
    }

    public void setPais(int pais) {
        this.pais = pais;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getEdad() {
        return edad;
    }

    public void setEdad(String edad) {
        this.edad = edad;
    }
}
