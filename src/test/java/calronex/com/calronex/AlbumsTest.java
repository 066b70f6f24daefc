/*
 * Checks the album list screen end to end against the stub server. It waits for two albums and
 * checks the second album's cover URL and name row. It then checks that tapping the cover opens a
 * zoom dialog, and that tapping the row starts AlbumSeleccionadoActivity with the album name.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import calronex.com.calronex.Objetos.Album;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Test
    public void losAlbumesDelServidorAbrenSusImagenes() throws Exception {
        Pruebas.servidor();
        AlbumsActivity pantalla = Pruebas.abrir(AlbumsActivity.class);
        // The list is filled asynchronously, so the test waits until the adapter holds both albums
        // before reading row 1.
        Pruebas.esperar(() -> pantalla.listView != null && pantalla.listView.getAdapter().getCount() == 2);

        ListView lista = pantalla.listView;
        assertEquals("http://www.backend.example/Galeria/Portadas/portada-leon.png", ((Album) lista.getAdapter().getItem(1)).getPortada());
        View fila = lista.getAdapter().getView(1, null, lista);
        assertEquals("Tramos de León", ((TextView) fila.findViewById(R.id.txtNombreAlbum)).getText().toString());

        fila.findViewById(R.id.imgImagenAlbum).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ui_zoom_image));

        // The "album" extra checked below is the one AlbumSeleccionadoActivity reads for its title
        // and its query.
        fila.findViewById(R.id.albumLayout).performClick();
        Intent intent = Pruebas.ultimoIntent();
        assertEquals(AlbumSeleccionadoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Tramos de León", intent.getStringExtra("album"));
    }
}
