/*
 * Tests for the chat screen against the stub server. They cover row styling and dates, the order
 * of the input checks before sending, and what happens when the server cannot be reached. Each
 * test starts from a chat whose adapter is already loaded.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        Pruebas.servidor();
        chat = Pruebas.abrir(ChatActivity.class);
        Pruebas.esperar(() -> chat.adapter != null);
    }

    /**
     * Passing a null convertView makes every call inflate a new row, so rows built by one call
     * never affect another.
     */
    static View fila(ChatActivity chat, int posicion) {
        return chat.lstViewComentarios.getAdapter().getView(posicion, null, chat.lstViewComentarios);
    }

    static String autor(ChatActivity chat, int posicion) {
        return ((TextView) fila(chat, posicion).findViewById(R.id.txtAutor)).getText().toString();
    }

    @Test
    public void losComentariosDelServidorConLosDeLosConductoresAparte() {
        // The four server comments alternate between the admin and the regular background,
        // starting with admin at position 0.
        assertEquals(4, chat.lstViewComentarios.getAdapter().getCount());
        int[] fondos = {R.drawable.estilo_comentario_admin, R.drawable.estilo_comentario,
                R.drawable.estilo_comentario_admin, R.drawable.estilo_comentario};
        for (int i = 0; i < fondos.length; i++) {
            assertEquals(fondos[i], shadowOf(fila(chat, i).getBackground()).getCreatedFromResId());
        }
        assertEquals("Adolfo", autor(chat, 2));
        // The date shown uses day/month/year and 24-hour time.
        assertEquals("15/12/2026 21:10", ((TextView) fila(chat, 2).findViewById(R.id.txtFechaComentario)).getText().toString());
    }

    @Test
    public void comentarRevisaElTextoYElRegistroYRefrescaLaLista() throws Exception {
        // The checks run in a fixed order: blank text, then length (a 10-character text gets the
        // length message), and only then registration.
        enviar("   ");
        assertEquals(Pruebas.texto(R.string.s_comentario_escribe_comentario), Pruebas.toast());
        enviar("0123456789");
        assertEquals(Pruebas.texto(R.string.s_comentario_longitud), Pruebas.toast());
        enviar("¡Qué gran temporada!");
        assertEquals(Pruebas.texto(R.string.s_comentario_registro_necesario), Pruebas.toast());

        Pruebas.registrar(3);
        enviar("¡Qué gran temporada!");
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_comentario_enviado).equals(Pruebas.toast()));
        // The input is cleared only after the server confirms the comment.
        assertEquals("", chat.edtMensaje.getText().toString());
        // The list is refetched after sending and the new comment lands at position 0.
        Pruebas.esperar(() -> chat.lstViewComentarios.getAdapter().getCount() == 5);
        assertEquals("MartaRally", autor(chat, 0));
        assertEquals("¡Qué gran temporada!", ((TextView) fila(chat, 0).findViewById(R.id.txtMensaje)).getText().toString());
    }

    @Test
    public void unComentarioQueNoLlegaNoSeDaPorEnviado() throws Exception {
        Pruebas.registrar(3);
        // Once the server is stopped the send fails, and the text stays in the field so it can be
        // sent again.
        StubServer.stop();
        enviar("¡Qué gran temporada!");
        Pruebas.esperar(() -> Pruebas.texto(R.string.s_error_conexion).equals(Pruebas.toast()));
        assertEquals("¡Qué gran temporada!", chat.edtMensaje.getText().toString());
    }

    private void enviar(String texto) {
        chat.edtMensaje.setText(texto);
        chat.btnEnviar.performClick();
    }
}
