/*
 * Robolectric tests of the results screens. From the Resultados hub, each of three buttons opens
 * one results activity, and revisa checks the image list and the large zoomable picture that all
 * three share. A second test stops the server and expects the connection-error toast.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResultadosTest {

    /**
     * Base of every expected image URL, built as SERVIDOR + prefix + number + ".png", for example
     * SERVIDOR + "ResEquipo/equipo-2.png".
     */
    static final String SERVIDOR = "http://www.motorsport-app.example/";

    @Test
    public void cadaResultadoListaSusImagenesRecientesPrimeroYHaceZoom() throws Exception {
        Pruebas.servidor();
        Resultados hub = Pruebas.abrir(Resultados.class);
        hub.btnResRally.performClick();
        revisa(Pruebas.siguiente(Resultados_Rally.class), "ResRally/rally-general-");
        hub.btnResIndividual.performClick();
        revisa(Pruebas.siguiente(ResultadosIndividual.class), "ResIndividual/individual-");
        hub.btnResEquipo.performClick();
        revisa(Pruebas.siguiente(ResultadosEquipo.class), "ResEquipo/equipo-");
    }

    @Test
    public void sinServidorLoDice() throws Exception {
        Pruebas.servidor();
        StubServer.stop();
        Pruebas.abrir(Resultados_Rally.class);
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_error_conexion).equals(Pruebas.toast()));
    }

    private static void revisa(Activity pantalla, String prefijo) throws Exception {
        // The same two view ids are looked up in all three screens, so all three layouts must use
        // them.
        ListView lista = (ListView) pantalla.findViewById(R.id.lstViewResRallyMenu);
        ImageView grande = (ImageView) pantalla.findViewById(R.id.imagen_ResRally);
        Pruebas.esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getCount());
        // Newest first: item 0 is the "2.png" image, and the large picture starts out zooming that
        // same URL.
        assertEquals(SERVIDOR + prefijo + "2.png", lista.getAdapter().getItem(0));
        assertEquals(SERVIDOR + prefijo + "2.png", ((ZoomHelper) shadowOf(grande).getOnClickListener()).urlImage);

        // Row 1 is built straight from the adapter and its image is tapped, which must move the
        // zoom target to "1.png".
        View fila = lista.getAdapter().getView(1, null, lista);
        fila.findViewById(R.id.item_galeria_imagen).performClick();
        assertEquals(SERVIDOR + prefijo + "1.png", ((ZoomHelper) shadowOf(grande).getOnClickListener()).urlImage);

        // Comparing with the latest earlier dialog proves that the tap opened a new dialog and did
        // not reuse an old one.
        Dialog anterior = ShadowDialog.getLatestDialog();
        grande.performClick();
        assertNotSame(anterior, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ui_zoom_image));
    }
}
