package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import com.facebook.FacebookSdk;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** What the tests share: the server replacement on the sample data, waiting for the app, and its screens. */
final class Pruebas {

    private Pruebas() {
    }

    /** The server replacement with its sample data anew, and a new Facebook session store. */
    static StubServer servidor() {
        StubServer servidor = StubServer.start(new File(System.getProperty("stubs.data")));
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        return servidor;
    }

    /** The server replacement on a copy of the sample data where one file says something else. */
    static StubServer servidor(String archivo, String contenido) throws Exception {
        Path datos = Files.createTempDirectory("datos");
        Path origen = new File(System.getProperty("stubs.data")).toPath();
        try (Stream<Path> rutas = Files.walk(origen)) {
            for (Path ruta : (Iterable<Path>) rutas::iterator) {
                Files.copy(ruta, datos.resolve(origen.relativize(ruta).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.write(datos.resolve(archivo), contenido.getBytes(StandardCharsets.UTF_8));
        return StubServer.start(datos.toFile());
    }

    /** Runs the main looper until the condition holds (the app's requests run on real threads). */
    static void esperar(Callable<Boolean> condicion) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("la condicion no se cumplio; ultimo toast: " + toast());
    }

    /** Lets the answers that the app waits for arrive. */
    static void asentar() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Signs in through the start screen's Facebook button. */
    static void entrarConFacebook() throws Exception {
        final LoginActivty login = abrir(LoginActivty.class);
        login.findViewById(R.id.btnLoginFacebook).performClick();
        esperar(() -> login.isFinishing());
        ultimoIntent();
    }

    static <T extends Activity> T abrir(Class<T> pantalla) {
        return Robolectric.buildActivity(pantalla).setup().get();
    }

    /** The screen that the app started last, opened with the app's own intent. */
    static <T extends Activity> T siguiente(Class<T> pantalla) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no se abrio " + pantalla.getSimpleName(), intent);
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    static Intent ultimoIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static MenuItem menu(int titulo) {
        return new RoboMenuItem().setTitle(RuntimeEnvironment.getApplication().getString(titulo));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Stores the user id as the app does after registering. */
    static void registrar(int idUsuario) {
        SharedPreferencesHelper helper = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        helper.saveSharedPreference(helper.newSharedPreference(SharedPreferencesHelper.Type.STRING,
                texto(R.string.preferencia_id_usuario), idUsuario), texto(R.string.pref_key_name_global));
    }
}
