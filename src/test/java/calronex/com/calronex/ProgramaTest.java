/*
 * Tests the programs screen against the stub server. It covers the list of three programs and
 * stepping through it with wraparound. The live button opens the stream link, or only warns when
 * the station is off air. The download button asks for registration, then queues a download and
 * reports it. The player button passes the current program and the full list. abrir waits until
 * the list is in and the progress dialog is closed, then lets pending answers arrive.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import calronex.com.calronex.Objetos.Programa;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProgramaTest {

    StubServer servidor;
    ProgramaActivity pantalla;

    @Before
    public void setUp() throws Exception {
        servidor = Pruebas.servidor();
    }

    private void abrir() throws Exception {
        pantalla = Pruebas.abrir(ProgramaActivity.class);
        // The wait needs both the three programs and a closed progress dialog. asentar then gives
        // later answers time to arrive, such as the on-air status that the live button depends on.
        Pruebas.esperar(() -> pantalla.listaProgramas.size() == 3 && !pantalla.progressDialog.isShowing());
        Pruebas.asentar();
    }

    @Test
    public void muestraLosProgramasDelServidorYDaLaVuelta() throws Exception {
        abrir();
        assertEquals("Programa 148: balance de la temporada", pantalla.txtNombre.getText().toString());
        assertEquals("16/12/2026", pantalla.txtFecha.getText().toString());

        // Anterior from the first program wraps to the last, dated 02/12/2026. Two Siguiente from
        // there wrap to the first and then reach the second, dated 09/12/2026.
        pantalla.btnAnterior.performClick();
        assertEquals("02/12/2026", pantalla.txtFecha.getText().toString());
        pantalla.btnSiguiente.performClick();
        pantalla.btnSiguiente.performClick();
        assertEquals("09/12/2026", pantalla.txtFecha.getText().toString());
    }

    @Test
    public void enVivoAbreElEnlaceDelServidor() throws Exception {
        abrir();
        pantalla.btnLive.performClick();
        Intent intent = Pruebas.ultimoIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://media.podcast-host.example/Programas/en-vivo.wav", intent.getDataString());
    }

    @Test
    public void fueraDelAireSoloAvisa() throws Exception {
        // A copy of the sample data with en_vivo.json replaced reports the station as off air.
        servidor = Pruebas.servidor("en_vivo.json", "{\"online\": false}");
        abrir();
        pantalla.btnLive.performClick();
        // Off air, the live button starts nothing and only shows the toast.
        assertNull(Pruebas.ultimoIntent());
        assertEquals(Pruebas.texto(R.string.s_no_al_aire), Pruebas.toast());
    }

    @Test
    public void descargarPideRegistroYLuegoDescargaYReporta() throws Exception {
        abrir();
        // The shadow counts the requests queued with the system DownloadManager.
        ShadowDownloadManager descargas = shadowOf((DownloadManager) pantalla.getSystemService(Context.DOWNLOAD_SERVICE));
        pantalla.btnDescargar.performClick();
        assertEquals(Pruebas.texto(R.string.s_requiere_registro), Pruebas.toast());
        // Without a user id, no download request may be queued.
        assertEquals(0, descargas.getRequestCount());

        // After registering, Siguiente moves to the second program, so the download is
        // programa-2026-12-09.wav and its report carries 2.
        Pruebas.registrar(3);
        pantalla.btnSiguiente.performClick();
        pantalla.btnDescargar.performClick();
        assertEquals(1, descargas.getRequestCount());
        // The download URL uses the www host, while the player's source uses the media host.
        assertEquals("http://www.podcast-host.example/Programas/programa-2026-12-09.wav",
                shadowOf(descargas.getRequest(0)).getUri().toString());
        Pruebas.esperar(() -> servidor.count("DescargaPrograma", "2") == 1);
    }

    @Test
    public void reproducirAbreElReproductorConElProgramaYLaLista() throws Exception {
        abrir();
        pantalla.btnPlayer.performClick();
        Intent intent = Pruebas.ultimoIntent();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("programa-2026-12-16.wav", intent.getStringExtra("Programa"));
        // The extra is a serializable ArrayList of all three programs, which the player steps
        // through.
        assertEquals(3, ((ArrayList<Programa>) intent.getSerializableExtra("ListaProgramas")).size());
    }
}
