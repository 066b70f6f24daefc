/*
 * Robolectric tests of FormularioRegistroGaleriaActivity, run against the server replacement.
 * setUp saves the name "Ana" before the form opens, so the form must show it prefilled. One test
 * registers by country and mail: it checks the toasts for missing fields and for mismatched mails,
 * the stored id 4, and the server's refusal of a mail already used. The other signs in by mail:
 * the terms box must be checked, and the mailed code is typed into a dialog, first wrong and then
 * right.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegistroTest {

    /**
     * Kept so that escribeCodigo can ask codeFor which code the server mailed.
     */
    StubServer servidor;
    FormularioRegistroGaleriaActivity formulario;

    @Before
    public void setUp() {
        servidor = Pruebas.servidor();
        // The name goes into the same preference file the app reads. This is why the first
        // assertion can expect "Ana" without typing it.
        SharedPreferencesHelper helper = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        helper.saveSharedPreference(helper.newSharedPreference(SharedPreferencesHelper.Type.STRING,
                Pruebas.texto(R.string.preferencia_nombre), "Ana"), Pruebas.texto(R.string.pref_key_name_global));
        formulario = Pruebas.abrir(FormularioRegistroGaleriaActivity.class);
    }

    private void eligePais(int posicion) throws Exception {
        formulario.btnPais.performClick();
        Pruebas.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog paises = (AlertDialog) ShadowDialog.getLatestDialog();
        // No row view is passed, so this only works while the app's item listener reads the
        // position and not the clicked view.
        paises.getListView().performItemClick(null, posicion, posicion);
    }

    @Test
    public void registrarValidaElFormularioYGuardaElId() throws Exception {
        assertEquals("Ana", formulario.edtNombre.getText().toString());
        formulario.btnGuardar.performClick();
        assertEquals(Pruebas.texto(R.string.s_llena_campos_requeridos), Pruebas.toast());

        eligePais(1);
        // Position 1 of the country list is expected to be "España".
        assertEquals("España", formulario.btnPais.getText().toString());
        formulario.edtCorreo.setText("ana@example.com");
        formulario.edtConfirmaCorreo.setText("otra@example.com");
        formulario.btnGuardar.performClick();
        assertEquals(Pruebas.texto(R.string.s_correos_no_coinciden), Pruebas.toast());

        formulario.edtConfirmaCorreo.setText("ana@example.com");
        formulario.btnGuardar.performClick();
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_registrado_correctamente).equals(Pruebas.toast()));
        assertEquals("4", LoginTest.preferencia(R.string.preferencia_id_usuario));
        assertTrue(formulario.isFinishing());

        // El mismo correo otra vez: el servidor lo rechaza con su mensaje.
        formulario = Pruebas.abrir(FormularioRegistroGaleriaActivity.class);
        // A different country from the first registration, so the server's refusal can only come
        // from the repeated mail.
        eligePais(0);
        formulario.edtCorreo.setText("ana@example.com");
        formulario.edtConfirmaCorreo.setText("ana@example.com");
        formulario.btnGuardar.performClick();
        Pruebas.esperar(() -> "El correo ya está registrado".equals(Pruebas.toast()));
    }

    @Test
    public void iniciarConCorreoPideLosTerminosYValidaElCodigo() throws Exception {
        formulario.edtCorreoIniciar.setText("marta.gomez@example.com");
        formulario.btnIniciar.performClick();
        assertEquals("Debes aceptar los terminos y condiciones para registrarte", Pruebas.toast());

        formulario.checkTerminos.setChecked(true);
        formulario.btnIniciar.performClick();
        escribeCodigo(false);
        Pruebas.esperar(() -> "El código no es válido".equals(Pruebas.toast()));
        // After a wrong code no user id is saved.
        assertEquals("", LoginTest.preferencia(R.string.preferencia_id_usuario));

        formulario.btnIniciar.performClick();
        escribeCodigo(true);
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_iniciado_correctamente).equals(Pruebas.toast()));
        assertEquals("3", LoginTest.preferencia(R.string.preferencia_id_usuario));
    }

    /** Types the code that the server mailed, or a wrong one, in the code dialog. */
    private void escribeCodigo(boolean correcto) throws Exception {
        // isShowing is checked as well, so that on the second call a code dialog already dismissed
        // from the first attempt is not taken for the new one.
        Pruebas.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        String mandado = servidor.codeFor("marta.gomez@example.com");
        // The wrong code is the mailed one plus one, wrapped at a million and padded to six
        // digits. For example, "123456" gives "123457" and "999999" gives "000000", so it always
        // differs from the mailed code and keeps its length. A code that is not numeric would make
        // parseInt throw.
        campo(dialogo.getWindow().getDecorView()).setText(correcto ? mandado : String.format("%06d", (Integer.parseInt(mandado) + 1) % 1000000));
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search of the dialog's views. It returns the first EditText found, or null if
     * there is none.
     */
    private static EditText campo(View vista) {
        if (vista instanceof EditText) {
            return (EditText) vista;
        }
        // The instanceof test in the loop condition makes a view that is not a group, and not an
        // EditText, end the loop at once and return null.
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            EditText campo = campo(((ViewGroup) vista).getChildAt(i));
            if (campo != null) {
                return campo;
            }
        }
        return null;
    }
}
