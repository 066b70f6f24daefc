/*
 * Tests the podcast player opened from the programs screen with the stub server's three programs.
 * It covers play, pause and resume with the button icon, the seek bar's range and a play report to
 * the server. It also covers stepping between programs with wraparound, recovery after a player
 * error, and stopping the progress updates on destroy. The last tests seek by the bar and by
 * ten-second jumps and check the minutes:seconds format. Each program's length is registered with
 * Robolectric's MediaPlayer shadow before the screen opens, so preparing a source yields 185
 * seconds.
 */
package calronex.com.calronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    static final String URL = "http://media.podcast-host.example/Programas/";

    StubServer servidor;
    PlayerActivity player;

    @Before
    public void setUp() throws Exception {
        servidor = Pruebas.servidor();
        // The host's part: Robolectric's MediaPlayer is told each program's length (185 s).
        for (String programa : new String[]{"programa-2026-12-16.wav", "programa-2026-12-09.wav", "programa-2026-12-02.wav"}) {
            // Each source is given 185000 ms of length and no preparation delay, so preparing
            // succeeds at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL + programa), new ShadowMediaPlayer.MediaInfo(185000, 0));
        }
        // setUp opens the player on the first program, dated 16/12/2026.
        player = abrirPlayer(0).get();
    }

    /** Opens the player from the programs screen after tapping Siguiente there that many times. */
    private static ActivityController<PlayerActivity> abrirPlayer(int siguientes) throws Exception {
        final ProgramaActivity programas = Pruebas.abrir(ProgramaActivity.class);
        // The programs list loads over the network, and the wait makes sure all three programs are
        // there before any button is pressed.
        Pruebas.esperar(() -> programas.listaProgramas.size() == 3);
        for (int i = 0; i < siguientes; i++) {
            programas.btnSiguiente.performClick();
        }
        programas.btnPlayer.performClick();
        // The player is built from the exact intent the programs screen started, carrying the
        // program and the list extras.
        return Robolectric.buildActivity(PlayerActivity.class, Pruebas.ultimoIntent()).setup();
    }

    private int imagenDelBoton() {
        // The icon is identified by the drawable resource it was created from.
        return shadowOf(player.btnPlay.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void reproducePausaYReanudaElProgramaYLoReporta() throws Exception {
        assertEquals("Programa 148: balance de la temporada", player.txtNombre.getText().toString());
        player.btnPlay.performClick();
        Pruebas.esperar(() -> player.mediaPlayer.isPlaying());

        assertEquals(DataSource.toDataSource(URL + "programa-2026-12-16.wav"), shadowOf(player.mediaPlayer).getDataSource());
        assertEquals(R.drawable.menu_ic_pause, imagenDelBoton());
        // The bar's maximum is the length in seconds: 185000 ms gives 185.
        assertEquals(185, player.skbDuracion.getMax());
        // The report is sent on another thread, so the test waits until exactly one Reproduccion
        // request with value 3 has reached the server.
        Pruebas.esperar(() -> servidor.count("Reproduccion", "3") == 1);

        // Tapping while playing pauses and shows the play icon, and tapping again resumes on the
        // same player.
        player.btnPlay.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.menu_ic_play, imagenDelBoton());
        player.btnPlay.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.menu_ic_pause, imagenDelBoton());
    }

    @Test
    public void siguienteYAnteriorCambianElProgramaYDetienenElReproductor() throws Exception {
        player.btnPlay.performClick();
        Pruebas.esperar(() -> player.mediaPlayer.isPlaying());

        // Moving to another program releases the player and leaves the field null, and the icon
        // goes back to play.
        player.btnSiguiente.performClick();
        assertNull(player.mediaPlayer);
        assertEquals("09/12/2026", player.txtFecha.getText().toString());
        assertEquals(R.drawable.menu_ic_play, imagenDelBoton());

        // From the second program, two steps back wrap past the first to the third, dated
        // 02/12/2026.
        player.btnAnterior.performClick();
        player.btnAnterior.performClick();
        assertEquals("02/12/2026", player.txtFecha.getText().toString());
        player.btnPlay.performClick();
        // Play creates a new MediaPlayer, so the wait checks for null before asking whether it is
        // playing.
        Pruebas.esperar(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(URL + "programa-2026-12-02.wav"), shadowOf(player.mediaPlayer).getDataSource());
        Pruebas.esperar(() -> servidor.count("Reproduccion", "1") == 1);
    }

    @Test
    public void trasUnFalloSiguienteYPlayReproducenElProgramaNuevo() throws Exception {
        player.btnPlay.performClick();
        Pruebas.esperar(() -> player.mediaPlayer.isPlaying());
        // The error listener is fired with what 1 and extra 0 while the program is playing.
        shadowOf(player.mediaPlayer).invokeErrorListener(1, 0);

        player.btnSiguiente.performClick();
        // After the error, Siguiente must still drop the failed player, and play must start the
        // second program.
        assertNull(player.mediaPlayer);
        player.btnPlay.performClick();
        Pruebas.esperar(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(URL + "programa-2026-12-09.wav"), shadowOf(player.mediaPlayer).getDataSource());
    }

    @Test
    public void alCerrarLaPantallaLaBarraDejaDeActualizarse() throws Exception {
        ActivityController<PlayerActivity> pantalla = abrirPlayer(0);
        player = pantalla.get();
        player.btnPlay.performClick();
        Pruebas.esperar(() -> player.mediaPlayer.isPlaying());
        // While playing, the bar's update runnable is queued on mHandler. After destroy, none of
        // it may remain queued.
        assertTrue(player.mHandler.hasCallbacks(player.tarea));

        pantalla.pause().stop().destroy();
        assertFalse(player.mHandler.hasCallbacks(player.tarea));
    }

    @Test
    public void abiertoDesdeElSegundoProgramaSusVecinosSonElTerceroYElPrimero() throws Exception {
        // Opened after one Siguiente, the player starts on the second program. One step forward
        // reaches the third, and two steps back wrap round to the first, dated 16/12/2026.
        player = abrirPlayer(1).get();
        assertEquals("09/12/2026", player.txtFecha.getText().toString());
        player.btnSiguiente.performClick();
        assertEquals("02/12/2026", player.txtFecha.getText().toString());
        player.btnAnterior.performClick();
        player.btnAnterior.performClick();
        assertEquals("16/12/2026", player.txtFecha.getText().toString());
    }

    @Test
    public void laBarraYLosSaltosDeDiezSegundosMuevenLaPosicion() throws Exception {
        player.btnPlay.performClick();
        Pruebas.esperar(() -> player.mediaPlayer.isPlaying());

        SeekBar.OnSeekBarChangeListener barra = shadowOf(player.skbDuracion).getOnSeekBarChangeListener();
        barra.onStartTrackingTouch(player.skbDuracion);
        // Setting progress between the start and stop tracking calls acts as a drag. The position
        // must then reach 65 s, that is 65000 ms.
        player.skbDuracion.setProgress(65);
        barra.onStopTrackingTouch(player.skbDuracion);
        Pruebas.esperar(() -> cerca(65000));

        // Each jump moves 10 s: 65000 goes to 75000 and back to 65000, and the bar follows with 75
        // and 65.
        toca(player.btnAdelantar);
        Pruebas.esperar(() -> cerca(75000) && player.skbDuracion.getProgress() == 75);
        toca(player.btnAtrasar);
        Pruebas.esperar(() -> cerca(65000) && player.skbDuracion.getProgress() == 65);
    }

    /** Playing moves the position on by itself: a few hundred ms either way. */
    private boolean cerca(int posicion) {
        // With a 500 ms margin, a position of 65230 still counts as 65000.
        return Math.abs(player.mediaPlayer.getCurrentPosition() - posicion) < 500;
    }

    private void toca(android.view.View boton) {
        // A down event followed by an up event at 0,0 forms one tap on the view, sent as raw
        // touches instead of performClick.
        boton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        boton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void formatoHoraDaMinutosYSegundosSinCortarLaHora() {
        // Seconds become minutes and two-digit seconds: 185 gives 3:05, and 3725 gives 62:05,
        // because hours are not split off.
        assertEquals("3:05", player.formatoHora(185));
        assertEquals("62:05", player.formatoHora(3725));
        assertEquals("0:00", player.formatoHora(0));
    }
}
