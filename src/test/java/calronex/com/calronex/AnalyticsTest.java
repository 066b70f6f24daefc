/*
 * Fires all five report tasks as a registered user, then waits until the stub server has counted
 * each report once and the comment task has finished. It then opens the chat to confirm the posted
 * comment appears first in the list.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calronex.com.calronex.Analytics.Comentar;
import calronex.com.calronex.Analytics.DescargaGaleria;
import calronex.com.calronex.Analytics.DescargaPrograma;
import calronex.com.calronex.Analytics.Reproduccion;
import calronex.com.calronex.Analytics.Visualizacion;
import calronex.com.calronex.Objetos.Comentario;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void cadaReporteLlegaAlServidorYComentarPublica() throws Exception {
        StubServer servidor = Pruebas.servidor();
        Pruebas.registrar(3);
        Context app = RuntimeEnvironment.getApplication();
        new DescargaPrograma(app, 2).execute();
        new Reproduccion(app, 1).execute();
        new Visualizacion(app, 201).execute();
        new DescargaGaleria(app, "http://www.backend.example/Galeria/Imagenes/leon-2.png").execute();
        Comentar comentar = new Comentar(app, "Saludos desde el reporte de la app");
        comentar.execute();
        // Comentar has no server counter checked here, so its own FINISHED status is awaited
        // alongside the four report counts.
        Pruebas.esperar(() -> comentar.getStatus() == AsyncTask.Status.FINISHED
                && servidor.count("DescargaPrograma", "2") == 1 && servidor.count("Reproduccion", "1") == 1
                && servidor.count("Visualizacion", "201") == 1 && servidor.count("DescargaGaleria", "leon-2.png") == 1);

        ChatActivity chat = Pruebas.abrir(ChatActivity.class);
        // The stub server starts with four comments, as ChatTest shows, so five means the new
        // comment arrived.
        Pruebas.esperar(() -> chat.adapter != null && chat.adapter.getCount() == 5);
        // Position 0 holds the newest comment, written under the registered user's author name.
        Comentario ultimo = (Comentario) chat.adapter.getItem(0);
        assertEquals("MartaRally", ultimo.getAutor());
        assertEquals("Saludos desde el reporte de la app", ultimo.getMensaje());
    }
}
