/*
 * Robolectric test of RedesActivity. Before Pruebas.entrarConFacebook, the Facebook button shows a
 * connection toast and starts nothing. After it, each of the three network buttons starts its own
 * activity.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedesTest {

    /** Signs in with Facebook through the start screen, as a user does. */
    @Test
    public void cadaRedAbreSuPantallaYFacebookPideSesion() throws Exception {
        Pruebas.servidor();
        RedesActivity redes = Pruebas.abrir(RedesActivity.class);
        redes.btnFacebook.performClick();
        assertEquals(Pruebas.texto(R.string.s_facebook_requiere_conexion), Pruebas.toast());
        assertNull(Pruebas.ultimoIntent());

        Pruebas.entrarConFacebook();
        redes.btnFacebook.performClick();
        assertEquals(Facebook_Post.class.getName(), Pruebas.ultimoIntent().getComponent().getClassName());
        // Twitter and YouTube are only clicked after sign-in, so this test does not show whether
        // they work without a session.
        redes.btnTwitter.performClick();
        assertEquals(TwitterPostActivity.class.getName(), Pruebas.ultimoIntent().getComponent().getClassName());
        redes.btnYoutube.performClick();
        assertEquals(YoutubePostActivity.class.getName(), Pruebas.ultimoIntent().getComponent().getClassName());
    }
}
