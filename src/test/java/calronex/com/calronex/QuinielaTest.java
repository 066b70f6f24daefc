/*
 * Robolectric tests of QuinielaActivity's three buttons, run against the server replacement that
 * Pruebas.servidor starts before each test opens the screen. Each test checks which toast or
 * started activity a click gives, before and after Pruebas.registrar stores a user id
 * (registrar(3) saves "3", as SharedPreferencesHelperTest shows). The form test follows the whole
 * flow: it is refused without an id, sent once through FormularioQuinielaTest.enviar, and then
 * refused as already sent.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuinielaTest {

    QuinielaActivity quiniela;

    @Before
    public void setUp() {
        Pruebas.servidor();
        quiniela = Pruebas.abrir(QuinielaActivity.class);
    }

    @Test
    public void elFormularioPideIdYSeAbreUnaSolaVez() throws Exception {
        quiniela.btnFormulary.performClick();
        assertEquals(Pruebas.texto(R.string.s_requiere_registro), Pruebas.toast());
        assertNull(Pruebas.ultimoIntent());

        Pruebas.registrar(3);
        quiniela.btnFormulary.performClick();
        // Unlike the unregistered click, which is checked at once, this start only arrives after
        // background work, so the test waits for a started activity before taking it.
        Pruebas.esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        FormularioQuinielaActivity formulario = Pruebas.siguiente(FormularioQuinielaActivity.class);
        // Sending before the bonus answers have loaded would submit a form that the server has not
        // yet filled.
        Pruebas.esperar(() -> !formulario.lstRespuestasBonus.isEmpty());
        FormularioQuinielaTest.enviar(formulario);
        Pruebas.esperar(() -> formulario.isFinishing());

        quiniela.btnFormulary.performClick();
        // After the first send the same button gives only the already-sent toast, and no second
        // form opens.
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_quiniela_ya_mandada).equals(Pruebas.toast()));
        assertNull(Pruebas.ultimoIntent());
    }

    @Test
    public void cerradaSoloAvisa() throws Exception {
        String datos = new String(Files.readAllBytes(new File(System.getProperty("stubs.data"), "quiniela.json").toPath()),
                StandardCharsets.UTF_8);
        // Only the "abierta": true flag of the served file is flipped. If quiniela.json spaces
        // that pair differently, replace changes nothing, and the test fails because the pool
        // still reads as open.
        Pruebas.servidor("quiniela.json", datos.replace("\"abierta\": true", "\"abierta\": false"));
        Pruebas.registrar(3);
        quiniela.btnFormulary.performClick();
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_quiniela_no_disponible).equals(Pruebas.toast()));
        assertNull(Pruebas.ultimoIntent());
    }

    @Test
    public void registroYResultadosAbrenSusPantallas() {
        quiniela.btnRegister.performClick();
        // Before registering, the register button opens the registration form. After registrar(3)
        // it only shows a toast.
        assertEquals(FormularioRegistroGaleriaActivity.class.getName(), Pruebas.ultimoIntent().getComponent().getClassName());
        Pruebas.registrar(3);
        quiniela.btnRegister.performClick();
        assertEquals(Pruebas.texto(R.string.s_ya_registrado), Pruebas.toast());
        assertNull(Pruebas.ultimoIntent());

        quiniela.btnResults.performClick();
        assertEquals(Resultados.class.getName(), Pruebas.ultimoIntent().getComponent().getClassName());
    }
}
