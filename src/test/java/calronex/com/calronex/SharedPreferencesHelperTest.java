/*
 * Robolectric test of SharedPreferencesHelper on the same preference file and keys the app uses. A
 * read returns the given default until a value is saved, and integer and boolean saves read back
 * with those types. removePreference drops one key, and removeAllPreferences clears the whole
 * file.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesHelperTest {

    final SharedPreferencesHelper helper = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
    final String archivo = Pruebas.texto(R.string.pref_key_name_global);
    final String id = Pruebas.texto(R.string.preferencia_id_usuario);
    final String quiniela = Pruebas.texto(R.string.preferencia_quiniela);
    final String descargas = Pruebas.texto(R.string.preferencia_descargas);

    /**
     * The default's type matches the type stored under the key: a String for the id, an Integer
     * for downloads, a Boolean for the pool flag.
     */
    private Object valor(String clave, Object porOmision) {
        return helper.getSharedPreference(archivo, clave, porOmision).getValue();
    }

    private void guardar(SharedPreferencesHelper.Type tipo, String clave, Object valor) {
        helper.saveSharedPreference(helper.newSharedPreference(tipo, clave, valor), archivo);
    }

    @Test
    public void guardaLeeYBorraComoLaApp() {
        assertEquals("-1", valor(id, "-1"));
        Pruebas.registrar(3);
        assertEquals("3", valor(id, "-1"));

        // Two different defaults both come back, which proves that nothing is stored yet under the
        // downloads key.
        assertEquals(-1, valor(descargas, -1));
        assertEquals(0, valor(descargas, 0));
        guardar(SharedPreferencesHelper.Type.INTEGER, descargas, 10);
        assertEquals(10, valor(descargas, -1));
        assertEquals(false, valor(quiniela, false));
        guardar(SharedPreferencesHelper.Type.BOOLEAN, quiniela, true);
        assertEquals(true, valor(quiniela, false));

        // Removing the id leaves the pool flag in place, so removal works per key. Only
        // removeAllPreferences resets the flag and the download count.
        helper.removePreference(id, archivo);
        assertEquals("-1", valor(id, "-1"));
        assertEquals(true, valor(quiniela, false));
        helper.removeAllPreferences(archivo);
        assertEquals(false, valor(quiniela, false));
        assertEquals(-1, valor(descargas, -1));
    }
}
