/*
 * Opens the terms, privacy, about and agenda screens in turn. For each one it checks the
 * action-bar title, looks for the expected text anywhere in the view tree, and checks that the
 * shared chat menu item launches ChatActivity.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EstaticasTest {

    @Test
    public void terminosPrivacidadAcercaDeYAgendaMuestranSuTituloYSuTexto() {
        Pruebas.servidor();
        revisa(Pruebas.abrir(Terms.class), R.string.s_terminos_condiciones, R.string.s_terminos_texto);
        revisa(Pruebas.abrir(Policy.class), R.string.s_privacidad, R.string.s_privacidad_texto);
        revisa(Pruebas.abrir(About.class), R.string.s_acerca_de, R.string.s_acerca_texto);
        revisa(Pruebas.abrir(AgendaActivity.class), R.string.action_agenda, R.string.s_agenda_texto);
    }

    private void revisa(ActionBarActivity pantalla, int titulo, int texto) {
        assertEquals(Pruebas.texto(titulo), pantalla.getSupportActionBar().getTitle().toString());
        assertTrue(muestra(pantalla.findViewById(android.R.id.content), Pruebas.texto(texto)));
        // The chat item comes from the menu handling these screens inherit from Policy, so one
        // check covers all four.
        pantalla.onOptionsItemSelected(Pruebas.menu(R.string.action_chat));
        assertEquals(ChatActivity.class.getName(), Pruebas.ultimoIntent().getComponent().getClassName());
    }

    /**
     * Depth-first search that returns true at the first TextView whose text matches exactly. The
     * instanceof test in the loop condition keeps non-group views from being cast.
     */
    private boolean muestra(View vista, String texto) {
        if (vista instanceof TextView && ((TextView) vista).getText().toString().equals(texto)) {
            return true;
        }
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            if (muestra(((ViewGroup) vista).getChildAt(i), texto)) {
                return true;
            }
        }
        return false;
    }
}
