/*
 * Robolectric test of YoutubePostActivity. Once the server replacement answers, the list shows the
 * channel's three playlists. The second carries its thumbnail URL on its YoutubePlaylist item and
 * its title in its row view.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {

    @Test
    public void lasListasDelCanalConTituloYMiniatura() throws Exception {
        Pruebas.servidor();
        YoutubePostActivity youtube = Pruebas.abrir(YoutubePostActivity.class);
        Pruebas.esperar(() -> youtube.listView.getAdapter() != null);
        ListView lista = youtube.listView;
        assertEquals(3, lista.getAdapter().getCount());
        // Adapter items are YoutubePlaylist objects, so the thumbnail is read from the item and
        // not from the row.
        YoutubePlaylist segunda = (YoutubePlaylist) lista.getAdapter().getItem(1);
        assertEquals("https://www.googleapis.com/imagenes/yt-onboards.png", segunda.getUrlImage());
        View fila = lista.getAdapter().getView(1, null, lista);
        assertEquals("Onboards y tramos", ((TextView) fila.findViewById(R.id.txtTituloYoutube)).getText().toString());
    }
}
