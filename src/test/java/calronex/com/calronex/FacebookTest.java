/*
 * Checks the Facebook posts screen against the stub server. After signing in through Facebook it
 * waits until three posts have loaded. It checks that the first two carry large image URLs on the
 * Graph host and the third has none. It then builds rows through the list's adapter to check the
 * text and the image visibility, and checks that tapping a row starts a view intent for the post's
 * link.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    static final String GRAPH = "https://graph.facebook.com/";

    @Test
    public void lasPublicacionesDeLaPaginaConSuImagenGrandeYSuEnlace() throws Exception {
        Pruebas.servidor();
        Pruebas.entrarConFacebook();
        Facebook_Post facebook = Pruebas.abrir(Facebook_Post.class);
        // Posts arrive on background threads, so the looper runs until the adapter exists and all
        // three posts are in, with post 3003 ahead of 3002.
        Pruebas.esperar(() -> facebook.adapter != null && facebook.postLista.size() == 3
                && (GRAPH + "imagenes/fb-post-3003-grande.png").equals(facebook.postLista.get(0).getUrlImagen())
                && (GRAPH + "imagenes/fb-post-3002-grande.png").equals(facebook.postLista.get(1).getUrlImagen()));
        assertNull(facebook.postLista.get(2).getUrlImagen());

        ListView lista = facebook.listaFacebook;
        // A null convertView makes the adapter build a new row, so the row's views can be checked
        // without the list laying them out.
        View sinImagen = lista.getAdapter().getView(2, null, lista);
        assertEquals("La quiniela de Guanajuato está abierta: elige a tus cinco pilotos desde la app.",
                ((TextView) sinImagen.findViewById(R.id.txtDescripcion)).getText().toString());
        assertEquals(View.GONE, sinImagen.findViewById(R.id.imgImagen).getVisibility());
        View conImagen = lista.getAdapter().getView(0, null, lista);
        assertEquals(View.VISIBLE, conImagen.findViewById(R.id.imgImagen).getVisibility());

        // The click goes to the row's layout, and the started intent's data is the Graph host
        // followed by the post's id string.
        conImagen.findViewById(R.id.layoutFacebook).performClick();
        Intent enlace = Pruebas.ultimoIntent();
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        assertEquals(GRAPH + "282512755156372_3003", enlace.getDataString());
    }
}
