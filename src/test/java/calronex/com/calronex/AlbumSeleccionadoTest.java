/*
 * Robolectric tests for the album screen, run against the stub server that Pruebas.servidor
 * returns. Its count method tells how many reports of a given kind and value the server received.
 * setUp opens the screen for the album "Tramos de León" and waits until both pictures have
 * arrived. From there, each test opens the main image's zoom and its download menu. The tests then
 * check the toast shown and the downloads or server reports that follow, both with and without a
 * registered user.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumSeleccionadoTest {

    /**
     * The same images prefix the activity puts before each file name; the SolicitudImagen counts
     * compare against full URLs built from it.
     */
    static final String IMAGENES = "http://www.backend.example/Galeria/Imagenes/";

    StubServer servidor;
    AlbumSeleccionadoActivity album;

    @Before
    public void setUp() throws Exception {
        servidor = Pruebas.servidor();
        album = Robolectric.buildActivity(AlbumSeleccionadoActivity.class,
                new Intent().putExtra("album", "Tramos de León")).setup().get();
        // imagenes is filled in onPostExecute of an async task, so the tests only touch the list
        // and main image after both entries exist.
        Pruebas.esperar(() -> album.imagenes != null && album.imagenes.size() == 2);
    }

    /** Opens the zoom of the main image and its download menu. */
    private AlertDialog menuDeDescarga() {
        // The first click opens the zoom dialog, and its download button then raises an
        // AlertDialog; the tests treat item 0 as "download" and item 1 as "request the original".
        album.imagenPrincipal.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDescargarImagen).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void unaMiniaturaPasaAImagenPrincipalYSuZoomSeReporta() throws Exception {
        // getView with a null convertView builds a fresh row for the second thumbnail. Tapping its
        // image makes that picture the main one, so the later zoom reports a Visualizacion with
        // value 202 instead of the first picture's.
        View miniatura = album.listView.getAdapter().getView(1, null, album.listView);
        miniatura.findViewById(R.id.item_galeria_imagen).performClick();

        album.imagenPrincipal.performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnDescargarImagen).getVisibility());
        Pruebas.esperar(() -> servidor.count("Visualizacion", "202") == 1);
    }

    @Test
    public void descargarPideRegistro() {
        // Without registration, choosing download only shows the registration-required toast.
        shadowOf(menuDeDescarga()).clickOnItem(0);
        assertEquals(Pruebas.texto(R.string.s_requiere_registro), Pruebas.toast());
    }

    @Test
    public void descargarRegistradoBajaLaImagenYLoReporta() throws Exception {
        Pruebas.registrar(3);
        shadowOf(menuDeDescarga()).clickOnItem(0);
        ShadowDownloadManager descargas = shadowOf((DownloadManager) album.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, descargas.getRequestCount());
        // No thumbnail was tapped, so the file saved is the first picture; its name, leon-1.png,
        // is the last path segment of the image URL.
        assertEquals("leon-1.png", shadowOf(descargas.getRequest(0)).getDestination().getLastPathSegment());
        Pruebas.esperar(() -> servidor.count("DescargaGaleria", "leon-1.png") == 1);
    }

    @Test
    public void pedirLaOriginalSinRegistroSeRechaza() throws Exception {
        shadowOf(menuDeDescarga()).clickOnItem(1);
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_error_intentar_mas_tarde).equals(Pruebas.toast()));
        // A count of 0 shows that the unregistered request never reached the server, even though
        // an error toast appears.
        assertEquals(0, servidor.count("SolicitudImagen", IMAGENES + "leon-1.png"));
    }

    @Test
    public void pedirLaOriginalSeRegistraYSeAvisa() throws Exception {
        Pruebas.registrar(3);
        shadowOf(menuDeDescarga()).clickOnItem(1);
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_solicitud_imagen_original).equals(Pruebas.toast()));
        assertEquals(1, servidor.count("SolicitudImagen", IMAGENES + "leon-1.png"));
    }
}
