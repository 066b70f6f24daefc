/*
 * Tests sign-in through the start screen's Facebook button against the stub server. A successful
 * login sets a Facebook access token, stores the name and email in the global preferences and
 * opens the programs screen. A later start then goes straight on to the programs screen. With the
 * server stopped the profile request fails: the screen stays open and no token or name is stored.
 * preferencia reads one stored value as a string, with an empty default.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    StubServer servidor;

    @Before
    public void setUp() {
        servidor = Pruebas.servidor();
    }

    @Test
    public void entrarConFacebookGuardaElPerfilYAbreLosProgramas() throws Exception {
        final LoginActivty login = Pruebas.abrir(LoginActivty.class);
        assertFalse(login.isFinishing());

        login.findViewById(R.id.btnLoginFacebook).performClick();
        // Login finishes only after the profile answer arrives on another thread, so the looper
        // runs until the screen is finishing.
        Pruebas.esperar(() -> login.isFinishing());

        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals("Ana López", preferencia(R.string.preferencia_nombre));
        assertEquals("ana.lopez@example.com", preferencia(R.string.preferencia_email));
        // siguiente asserts that the next started activity is the programs screen and opens that
        // screen with the app's own intent.
        Pruebas.siguiente(ProgramaActivity.class);

        // Con la sesion guardada, el siguiente inicio pasa directo a los programas.
        assertTrue(Pruebas.abrir(LoginActivty.class).isFinishing());
        Pruebas.siguiente(ProgramaActivity.class);
    }

    @Test
    public void sinRespuestaDelPerfilNoSeEntra() throws Exception {
        // Stopping the server before the click makes the profile request fail.
        StubServer.stop();
        LoginActivty login = Pruebas.abrir(LoginActivty.class);
        login.findViewById(R.id.btnLoginFacebook).performClick();
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_error_inicio_sesion).equals(Pruebas.toast()));

        assertFalse(login.isFinishing());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", preferencia(R.string.preferencia_nombre));
    }

    static String preferencia(int clave) {
        // A missing key comes back as the empty default, which the failure and logout tests
        // compare against.
        return new SharedPreferencesHelper(RuntimeEnvironment.getApplication()).getSharedPreference(
                Pruebas.texto(R.string.pref_key_name_global), Pruebas.texto(clave), "").getValue().toString();
    }
}
