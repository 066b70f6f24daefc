/*
 * Tests the gallery screen's upload flow. Without a stored user id, the upload button only asks
 * for registration. With id 3 it shows an album dialog, then a method dialog, and starts a pick or
 * camera intent for a result. Each test hands back a picture from the sample data, either through
 * a faked content resolver cursor or by copying a file to the camera's output path. It then
 * presses the preview dialog's upload button, waits for the success toast and opens the album
 * screen to find three images.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.LaunchApp;

@RunWith(RobolectricTestRunner.class)
public class GaleriaTest {

    GaleriaActivity galeria;

    @Before
    public void setUp() {
        Pruebas.servidor();
        galeria = Pruebas.abrir(GaleriaActivity.class);
    }

    @Test
    public void subirFotoSinRegistroPideRegistro() {
        galeria.btnSubirFoto.performClick();
        assertEquals(Pruebas.texto(R.string.s_requiere_registro), Pruebas.toast());
    }

    /** Chooses the album and the method (0 camera, 1 gallery) in the upload dialogs: the app then asks the phone. */
    private ShadowActivity.IntentForResult eligeAlbumYMetodo(int album, int metodo) throws Exception {
        // Registering comes first: without a user id, the upload button only shows the
        // registration toast, as the first test checks.
        Pruebas.registrar(3);
        galeria.btnSubirFoto.performClick();
        // The album dialog appears only after the album names arrive from the server, so the
        // looper runs until a dialog exists.
        Pruebas.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog albums = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Rally México 2026", "Tramos de León"}, shadowOf(albums).getItems());
        shadowOf(albums).clickOnItem(album);
        // Choosing an album opens a second dialog, and its position picks the method.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(metodo);
        // The intent is taken from the started-for-result queue so that its request code can be
        // fed back to the screen.
        return shadowOf(galeria).getNextStartedActivityForResult();
    }

    /** Uploads the previewed picture and finds it in the album. */
    private void subeYSeVeEnElAlbum(String album) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGaleria_Subir).performClick();
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_has_subido_imagen_exito).equals(Pruebas.toast()));

        // The album screen is opened afresh with the album name extra, and it loads its images
        // over the network before the count can reach three.
        final AlbumSeleccionadoActivity seleccionado = Robolectric.buildActivity(AlbumSeleccionadoActivity.class,
                new Intent(galeria, AlbumSeleccionadoActivity.class).putExtra("album", album)).setup().get();
        Pruebas.esperar(() -> seleccionado.imagenes != null && seleccionado.imagenes.size() == 3);
    }

    @Test
    public void laFotoElegidaSeSubeAlAlbumYSeVeEnEl() throws Exception {
        ShadowActivity.IntentForResult elegir = eligeAlbumYMetodo(1, 1);
        assertEquals(Intent.ACTION_PICK, elegir.intent.getAction());

        // The host's part: the phone's gallery hands back one of its pictures.
        Uri foto = Uri.parse("content://galeria.del.telefono/imagenes/7");
        // The cursor answers only the DATA column, at index 0, with the sample file's path, and
        // any other column name gives -1. The screen therefore resolves the picked URI to this
        // file.
        final String ruta = new File(System.getProperty("stubs.data"), "Galeria/Imagenes/leon-1.png").getAbsolutePath();
        shadowOf(galeria.getContentResolver()).setCursor(foto, new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndex(String columna) {
                return MediaStore.Images.Media.DATA.equals(columna) ? 0 : -1;
            }

            public String getString(int columna) {
                return ruta;
            }

            public void close() {
            }
        });
        // The result is sent back with the intent that was started, so the request code matches
        // what the screen asked for.
        shadowOf(galeria).receiveResult(elegir.intent, Activity.RESULT_OK, new Intent().setData(foto));
        subeYSeVeEnElAlbum("Tramos de León");
    }

    @Test
    public void laFotoTomadaConLaCamaraSeSubeAlAlbum() throws Exception {
        fotoDeLaCamara(false);
    }

    @Test
    public void laFotoTomadaSeSubeAunqueLaPantallaSeRecreeMientrasLaCamaraEstaAbierta() throws Exception {
        fotoDeLaCamara(true);
    }

    private void fotoDeLaCamara(boolean recrear) throws Exception {
        // A controller is kept, unlike setUp's plain activity, so that the screen can be recreated
        // later.
        ActivityController<GaleriaActivity> pantalla = Robolectric.buildActivity(GaleriaActivity.class).setup();
        galeria = pantalla.get();
        // The host's part: the phone's media store and a camera app.
        LaunchApp.instalarGaleriaYCamara(galeria);

        ShadowActivity.IntentForResult tomar = eligeAlbumYMetodo(0, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, tomar.intent.getAction());
        // The screen chooses the EXTRA_OUTPUT URI itself. The test writes a sample picture to that
        // path, as a camera app would.
        Uri salida = tomar.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(System.getProperty("stubs.data"), "Galeria/Imagenes/mexico-1.png").toPath(),
                new File(salida.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // With recrear, the screen is recreated while the camera is open. The output path must
        // survive recreation for the upload to find the file.
        if (recrear) {
            galeria = pantalla.recreate().get();
        }
        // The camera result carries an empty intent, so the upload can only find the picture
        // through the output path kept by the screen.
        galeria.onActivityResult(tomar.requestCode, Activity.RESULT_OK, new Intent());
        subeYSeVeEnElAlbum("Rally México 2026");
    }

    @Test
    public void registroYVerGaleriaAbrenSusPantallas() {
        // Each click's intent is read straight after the click, because ultimoIntent takes the
        // next started activity off the queue.
        galeria.btnRegistro.performClick();
        assertEquals(FormularioRegistroGaleriaActivity.class.getName(), Pruebas.ultimoIntent().getComponent().getClassName());
        galeria.btnVerGaleria.performClick();
        assertEquals(AlbumsActivity.class.getName(), Pruebas.ultimoIntent().getComponent().getClassName());
    }
}
