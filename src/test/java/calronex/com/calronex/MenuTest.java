/*
 * Tests the options menu that the screens share. Each title opens its screen. The registration
 * entry only shows a toast when a user id is saved. Logout finishes the screen, clears the
 * Facebook token and the name and user id preferences, and starts a start screen that stays open.
 * Items are built by Pruebas.menu with only a title set, so the screens must pick the action from
 * the title text.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.facebook.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() {
        Pruebas.servidor();
    }

    @Test
    public void cadaOpcionAbreSuPantalla() {
        // The two arrays are parallel: title i must open screen i, so their order and lengths must
        // match.
        int[] titulos = {R.string.action_facebook, R.string.action_twitter, R.string.action_podcast, R.string.action_galeria,
                R.string.action_quiniela, R.string.action_agenda, R.string.action_redes, R.string.action_info,
                R.string.action_chat, R.string.action_registro};
        Class<?>[] pantallas = {Facebook_Post.class, TwitterPostActivity.class, ProgramaActivity.class, GaleriaActivity.class,
                QuinielaActivity.class, AgendaActivity.class, RedesActivity.class, About.class,
                ChatActivity.class, FormularioRegistroGaleriaActivity.class};
        // One Resultados screen handles all ten items, and each intent is read right after its
        // selection so that intents cannot mix.
        Resultados pantalla = Pruebas.abrir(Resultados.class);
        for (int i = 0; i < titulos.length; i++) {
            pantalla.onOptionsItemSelected(Pruebas.menu(titulos[i]));
            assertEquals(pantallas[i].getName(), Pruebas.ultimoIntent().getComponent().getClassName());
        }
    }

    @Test
    public void registroConIdGuardadoSoloAvisa() {
        Pruebas.registrar(3);
        Pruebas.abrir(Terms.class).onOptionsItemSelected(Pruebas.menu(R.string.action_registro));
        // With user id 3 saved, the registration item starts no activity, so the next started
        // intent is null.
        assertNull(Pruebas.ultimoIntent());
        assertEquals(Pruebas.texto(R.string.s_ya_registrado), Pruebas.toast());
    }

    @Test
    public void cerrarSesionBorraLasPreferenciasYLaSesion() throws Exception {
        Pruebas.entrarConFacebook();
        ProgramaActivity programas = Pruebas.abrir(ProgramaActivity.class);
        // Registering after opening gives logout a user id to clear.
        Pruebas.registrar(3);
        assertNotNull(AccessToken.getCurrentAccessToken());

        programas.onOptionsItemSelected(Pruebas.menu(R.string.action_cerrar_sesion));

        assertTrue(programas.isFinishing());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", LoginTest.preferencia(R.string.preferencia_nombre));
        assertEquals("", LoginTest.preferencia(R.string.preferencia_id_usuario));
        // The start screen opened from the logout intent must not finish by itself, which it does
        // when a session is still stored.
        assertFalse(Pruebas.siguiente(LoginActivty.class).isFinishing());
    }
}
