/*
 * Data holder for one YouTube channel playlist: its title, channel and thumbnail URL.
 * YoutubeAdapter reads only the title and urlImage when it fills each row.
 */
package calronex.com.calronex;

/**
 * Una lista de reproduccion del canal de YouTube.
 */
public class YoutubePlaylist {

    private String title;
    private String canal;
    private String urlImage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCanal(String canal) {
        this.canal = canal;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
}
