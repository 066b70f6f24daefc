/*
 * Opens each screen through Robolectric and checks that it has a support action bar and an options
 * menu of the expected size. For screens with a menu, it also checks that logout starts the start
 * screen as the only activity of a new task. Screens that need extras get them: the player a
 * one-item program list, the album screen an album name. A second test checks that the chat menu's
 * agenda entry opens the agenda.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import calronex.com.calronex.Objetos.Programa;

@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    @Before
    public void setUp() {
        Pruebas.servidor();
    }

    @Test
    public void cadaPantallaAbreConSuBarraYSuMenuYCierraSesion() throws Exception {
        Class<?>[] pantallas = {LoginActivty.class, ProgramaActivity.class, GaleriaActivity.class, AlbumsActivity.class,
                FormularioRegistroGaleriaActivity.class, Terms.class, Policy.class, About.class, AgendaActivity.class,
                QuinielaActivity.class, FormularioQuinielaActivity.class, Resultados.class, Resultados_Rally.class,
                ResultadosIndividual.class, ResultadosEquipo.class, ChatActivity.class, RedesActivity.class,
                Facebook_Post.class, TwitterPostActivity.class, YoutubePostActivity.class};
        for (Class<?> pantalla : pantallas) {
            abreConMenu(new Intent(RuntimeEnvironment.getApplication(), pantalla));
        }
        // The player reads a ListaProgramas extra, so a list holding one empty Programa is passed.
        ArrayList<Programa> programas = new ArrayList<>();
        programas.add(new Programa());
        abreConMenu(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("ListaProgramas", programas));
        abreConMenu(new Intent(RuntimeEnvironment.getApplication(), AlbumSeleccionadoActivity.class).putExtra("album", "Tramos de León"));
        // After the last screen, the looper keeps running for a while so that answers the screens
        // are still waiting for can arrive.
        Pruebas.asentar();
    }

    private void abreConMenu(Intent intent) throws Exception {
        // The class comes from the intent's component, and asSubclass throws at once if a screen
        // is not an ActionBarActivity.
        ActionBarActivity pantalla = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(ActionBarActivity.class), intent).setup().get();
        assertNotNull(pantalla.getSupportActionBar());
        RoboMenu menu = new RoboMenu(pantalla);
        pantalla.onCreateOptionsMenu(menu);
        // The start screen has no menu items, and every other screen must show eleven.
        assertEquals(pantalla.getClass() == LoginActivty.class ? 0 : 11, menu.size());
        if (menu.size() > 0) {
            // Logging out leaves the start screen alone in a new task: Back reaches no signed-in screen.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            pantalla.onOptionsItemSelected(Pruebas.menu(R.string.action_cerrar_sesion));
            Intent login = Pruebas.ultimoIntent();
            assertEquals(LoginActivty.class.getName(), login.getComponent().getClassName());
            // The flags must be exactly these two, with no others set.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        }
    }

    @Test
    public void laAgendaDelMenuSeAbreDesdeElChat() throws Exception {
        ChatActivity chat = Pruebas.abrir(ChatActivity.class);
        chat.onOptionsItemSelected(Pruebas.menu(R.string.action_agenda));
        Pruebas.siguiente(AgendaActivity.class);
    }
}
