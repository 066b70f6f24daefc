/*
 * Robolectric tests of TwitterPostActivity's tweet list, fed by the server replacement that setUp
 * starts. With the server up, the account's three tweets appear in order. With it stopped, the
 * list is empty and a connection-error toast shows.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    @Before
    public void setUp() {
        Pruebas.servidor();
    }

    private static ListView abrir() throws Exception {
        TwitterPostActivity twitter = Pruebas.abrir(TwitterPostActivity.class);
        // listView is checked for null too, because it may only be set after the server answers.
        Pruebas.esperar(() -> twitter.listView != null && twitter.listView.getAdapter() != null);
        return twitter.listView;
    }

    @Test
    public void losTweetsDeLaCuenta() throws Exception {
        ListView lista = abrir();
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Programa 148 al aire: el balance de la temporada. ¡Escúchalo en la app!",
                ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.txtTweet)).getText().toString());
        assertEquals("La quiniela de Guanajuato ya está abierta. ¿Quién se lleva el rally?",
                ((TextView) lista.getAdapter().getView(2, null, lista).findViewById(R.id.txtTweet)).getText().toString());
    }

    @Test
    public void sinServidorLaListaQuedaVacia() throws Exception {
        StubServer.stop();
        // abrir still returns, so on a failed request the activity must set an adapter with no
        // rows rather than leave it unset.
        assertEquals(0, abrir().getAdapter().getCount());
        assertEquals(Pruebas.texto(R.string.s_error_conexion), Pruebas.toast());
    }
}
