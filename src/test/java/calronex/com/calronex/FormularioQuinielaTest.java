/*
 * Drives the quiniela form against the stub server, with user id 3 stored. The form is used only
 * after the bonus answers have arrived. elegir fills one pick through its dialog, and enviar fills
 * all five picks and the bonus and then sends. One test checks the labels, the required-fields
 * toast, the saved quiniela flag and that a second send is refused. The other test stops the
 * server and checks the error toast and an empty pick list.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FormularioQuinielaTest {

    FormularioQuinielaActivity formulario;

    @Before
    public void setUp() throws Exception {
        Pruebas.servidor();
        Pruebas.registrar(3);
        formulario = abrir();
    }

    static FormularioQuinielaActivity abrir() throws Exception {
        FormularioQuinielaActivity formulario = Pruebas.abrir(FormularioQuinielaActivity.class);
        // The form's data loads on other threads, and a non-empty bonus answer list is the sign
        // that loading is done.
        Pruebas.esperar(() -> !formulario.lstRespuestasBonus.isEmpty());
        return formulario;
    }

    /** Opens a pick dialog and chooses the row at that position; returns the dialog's rows. */
    static ListAdapter elegir(Button boton, int posicion) {
        boton.performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The row is chosen through the dialog's own list. The adapter is read afterwards so
        // callers can count the choices.
        dialogo.getListView().performItemClick(null, posicion, posicion);
        return dialogo.getListView().getAdapter();
    }

    /** Fills the five picks and the bonus, and sends. */
    static void enviar(FormularioQuinielaActivity formulario) {
        Button[] botones = {formulario.btnR1, formulario.btnR2, formulario.btnR3, formulario.btnR4, formulario.btnR5};
        for (int i = 0; i < botones.length; i++) {
            // Pick i gets row i, so the five picks are rows 0 to 4 and no two are the same.
            elegir(botones[i], i);
        }
        elegir(formulario.btnBonus, 2);
        formulario.btnEnviar.performClick();
    }

    @Test
    public void llenarYEnviarGuardaLaQuinielaUnaSolaVez() throws Exception {
        assertEquals("Quiniela Rally Guanajuato 2026", formulario.lblQuiniela.getText().toString());
        assertEquals("¿Quién gana la power stage?", formulario.lblPreguntaBonus.getText().toString());

        // Row 5 of six is chosen, giving Benito Guerra. With only one field set, sending must show
        // the required-fields toast instead of sending.
        ListAdapter pilotos = elegir(formulario.btnR1, 5);
        assertEquals(6, pilotos.getCount());
        assertEquals("Benito Guerra", formulario.btnR1.getText().toString());
        formulario.btnEnviar.performClick();
        assertEquals(Pruebas.texto(R.string.s_quiniela_campos_requeridos), Pruebas.toast());

        ListAdapter respuestas = elegir(formulario.btnBonus, 1);
        assertEquals(3, respuestas.getCount());
        assertEquals("Un piloto fuera del podio", formulario.btnBonus.getText().toString());
        enviar(formulario);
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_quiniela_registrada).equals(Pruebas.toast()));
        assertTrue(formulario.isFinishing());
        // A successful send stores the quiniela flag as true under the global preference name. The
        // default of false is what an unsent quiniela reads.
        assertEquals(true, new SharedPreferencesHelper(RuntimeEnvironment.getApplication()).getSharedPreference(
                Pruebas.texto(R.string.pref_key_name_global), Pruebas.texto(R.string.preferencia_quiniela), false).getValue());

        // A newly opened form with every field filled must still be refused, with the already-sent
        // message.
        enviar(abrir());
        Pruebas.esperar(() -> "Ya enviaste tu quiniela".equals(Pruebas.toast()));
    }

    @Test
    public void sinServidorLoDiceYLosBotonesNoFallan() throws Exception {
        // The server is stopped before opening, so loading fails. The form must show the
        // connection error, and its pick button must still open a dialog, with zero rows.
        StubServer.stop();
        FormularioQuinielaActivity sinDatos = Pruebas.abrir(FormularioQuinielaActivity.class);
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_error_conexion).equals(Pruebas.toast()));
        sinDatos.btnR1.performClick();
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }
}
