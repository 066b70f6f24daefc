/*
 * Value holder for one Facebook page post: its message, optional image URL, link and id. Only the
 * image URL can change after construction; the three-argument constructor leaves it null until
 * setUrlImagen fills it.
 */
package calronex.com.calronex;

/**
 * Una publicacion de la pagina de Facebook: mensaje, imagen (si tiene), enlace e id.
 */
public class ObjPostFacebook {

    private String mensaje;
    private String urlImagen;
    private String link;
    private String id;

    public ObjPostFacebook(String mensaje, String urlImagen, String link, String id) {
        this.mensaje = mensaje;
        this.urlImagen = urlImagen;
        this.link = link;
        this.id = id;
    }

    /**
     * For posts without a picture; urlImagen stays null, so readers must check it before loading
     * an image.
     */
    public ObjPostFacebook(String mensaje, String link, String id) {
        this(mensaje, null, link, id);
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public String getLink() {
        return link;
    }

    public String getId() {
        return id;
    }
}
