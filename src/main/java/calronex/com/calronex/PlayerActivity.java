/*
 * Plays one streamed audio program picked from a list passed in the launching Intent, with
 * play/pause, previous/next, hold-to-skip buttons, a seek bar and an options menu that opens other
 * screens. The Play button builds a MediaPlayer and prepares it asynchronously. This activity is
 * the player's prepared, error and completion listener, and onPrepared starts playback along with
 * the tareaBarra ticker, which refreshes the seek bar and time label every second through
 * mHandler. Previous and next release any player and only change the shown program and the name
 * and id that the next Play press uses. The seek bar counts seconds while the player counts
 * milliseconds, so values are divided or multiplied by 1000 wherever they pass between the two.
 */
package calronex.com.calronex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import calronex.com.calronex.Analytics.Reproduccion;
import calronex.com.calronex.Objetos.Programa;

public class PlayerActivity extends ActionBarActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    ActionBar actionbar;
    ImageButton btnPlay,btnAtrasar, btnAdelantar;
    ImageView btnAnterior,btnSiguiente;
    TextView txtNombre,txtDescripcion, txtFecha, txtDuracion;
    String nombre, fechaPrograma, descripcionPrograma,nombrePrograma;
    SeekBar skbDuracion;
    MediaPlayer mediaPlayer;
    ProgressDialog progressDialog;
    /**
     * True from onPrepared until pause, completion, error or a program change; together with
     * mediaPlayer being null it selects the build-and-prepare branch of Play.
     */
    boolean reproduciendo = false;
    int idPrograma;
    SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Set on pause to the player position in milliseconds.
     */
    double duracion;
    /**
     * duration is the prepared program's length in ms, read in onPrepared; posicion indexes
     * listaProgramas and starts at the Intent's Posicion extra; currentPosition is written by the
     * skip tasks on a background thread and read in their onPostExecute.
     */
    int duration,posicion = 0,currentPosition;
    boolean pausa = false;
    ArrayList<Programa> listaProgramas;
    tareaBarra tarea;
    /**
     * Created while the activity is constructed on the main thread, so tareaBarra's reposts run on
     * the UI thread.
     */
    final Handler mHandler = new Handler();
    /**
     * True while a skip button is held down; each finished skip task checks it before starting the
     * next one.
     */
    boolean presionado = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // getExtras() is dereferenced directly, so the launching Intent must carry extras.
        // nombrePrograma is the file name appended to the stream address, and nombre is the title
        // shown on screen.
        nombrePrograma = getIntent().getExtras().getString("Programa");
        descripcionPrograma = getIntent().getExtras().getString("Descripcion");
        fechaPrograma = getIntent().getExtras().getString("Fecha");
        nombre = getIntent().getExtras().getString("Nombre");
        idPrograma = getIntent().getExtras().getInt("IdPrograma");
        posicion = getIntent().getExtras().getInt("Posicion");
        sharedPreferencesHelper = new SharedPreferencesHelper(this);
        // Previous and next index this list with posicion, so it must hold at least one program
        // for those buttons to work.
        listaProgramas = (ArrayList<Programa>) getIntent().getExtras().getSerializable("ListaProgramas");

        actionbar = this.getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(" ");

        btnPlay = (ImageButton) findViewById(R.id.btnPlayer_Play);
        btnAnterior = (ImageView) findViewById(R.id.btnPlayer_Anterior);
        btnSiguiente = (ImageView) findViewById(R.id.btnPlayer_Siguiente);
        txtNombre = (TextView) findViewById(R.id.txtNombrePrograma);
        txtDescripcion = (TextView) findViewById(R.id.txtDescripcionPrograma);
        txtFecha = (TextView) findViewById(R.id.txtFechaPrograma);
        btnAtrasar = (ImageButton) findViewById(R.id.btnPlayer_Atrasar);
        btnAdelantar = (ImageButton) findViewById(R.id.btnPlayer_Adelantar);
        skbDuracion = (SeekBar) findViewById(R.id.skbDuracion);
        txtDuracion = (TextView) findViewById(R.id.lbl_duracion);

        txtNombre.setText(nombre);
        txtFecha.setText(fechaPrograma);
        txtDescripcion.setText(descripcionPrograma);

        // A touch listener is used instead of a click listener so that holding keeps skipping.
        // ACTION_DOWN sets presionado and starts one avanzar task, whose onPostExecute starts
        // another while the flag is still set. ACTION_UP clears the flag, and the chain stops
        // after the task already running.
        btnAdelantar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    try
                    {
                        presionado = true;
                        new avanzar().execute();


                    }
                    catch (Exception e)
                    {
                        Log.e("RallyError", e.getMessage());
                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    presionado = false;
                }
                // Returning true consumes the gesture, so this listener also receives the
                // ACTION_UP that ends the chain.
                return true;
            }
        });

        // Same hold-to-repeat scheme as the forward button, chaining retroceder tasks.
        btnAtrasar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    try
                    {
                        presionado = true;
                        new retroceder().execute();


                    }
                    catch (Exception e)
                    {
                        Log.e("RallyError", e.getMessage());
                    }
                }else if (event.getAction() == MotionEvent.ACTION_UP) {
                    presionado = false;
                }

                return true;
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // First press, or first press after previous/next released the player: record
                    // a play through Reproduccion, then build and prepare a new player. Playback
                    // itself begins later, in onPrepared.
                    if (!reproduciendo && mediaPlayer == null) {
                        SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global), getResources().getString(R.string.preferencia_id_usuario), "-1");
                        // Integer.parseInt throws on a non-numeric stored value, and the catch
                        // below then shows the exception message.
                        int v_idusuario = Integer.parseInt(idUsuario.getValue().toString());
                        if (v_idusuario != 0) {
                            Reproduccion reproduccion = new Reproduccion(PlayerActivity.this, idPrograma);
                            reproduccion.execute();
                        } else {
                            Reproduccion reproduccion = new Reproduccion(PlayerActivity.this, idPrograma);
                            reproduccion.execute();
                        }


                        progressDialog = new ProgressDialog(PlayerActivity.this);
                        mediaPlayer = new MediaPlayer();

                        progressDialog.setTitle(getString(R.string.s_por_favor_espere));
                        progressDialog.setMessage(getString(R.string.s_buffering));
                        // Not cancelable, so the dialog stays up until onPrepared, onError or the
                        // catch below dismisses it.
                        progressDialog.setCancelable(false);

                        progressDialog.show();


                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setOnPreparedListener(PlayerActivity.this);
                        // The stream address is a fixed base followed by the program file name.
                        // setDataSource can throw IOException, which the catch below reports.
                        mediaPlayer.setDataSource("http://media.podcast-host.example/Programas/" + nombrePrograma);
                        mediaPlayer.setOnErrorListener(PlayerActivity.this);
                        // prepareAsync returns at once; onPrepared or onError is called later.
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnCompletionListener(PlayerActivity.this);

                    } else if ((mediaPlayer != null) && (!mediaPlayer.isPlaying())) {
                        mediaPlayer.start();
                        btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.menu_ic_pause));
                    } else {
                        // Otherwise the player is playing; it is paused and its position is kept
                        // in ms.
                        mediaPlayer.pause();
                        pausa = true;
                        reproduciendo = false;
                        btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.menu_ic_play));
                        duracion = mediaPlayer.getCurrentPosition();
                    }
                }catch (Exception ex){
                    // The dialog may already be showing if setDataSource or prepareAsync threw
                    // after show().
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(PlayerActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                    Log.e("RallyError", ex.getMessage());
                }
            }
        });

        btnAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves back one program and wraps from the first to the last. With 3 programs at
                // posicion 0, it becomes -1 and then 2.
                posicion--;

                // Releasing the player here sends the next Play press down the build branch, so
                // the newly chosen program is the one prepared.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    txtDuracion.setText("00:00/00:00");
                    skbDuracion.setProgress(0);
                    mediaPlayer = null;
                    reproduciendo = false;
                    btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.menu_ic_play));
                    btnPlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                if (posicion < 0){
                    posicion = listaProgramas.size() - 1;
                    txtNombre.setText(listaProgramas.get(posicion).getNombrePrograma());
                    txtFecha.setText(listaProgramas.get(posicion).getFecha());
                    txtDescripcion.setText(listaProgramas.get(posicion).getDescripción());


                }else{
                    txtNombre.setText(listaProgramas.get(posicion).getNombrePrograma());
                    txtFecha.setText(listaProgramas.get(posicion).getFecha());
                    txtDescripcion.setText(listaProgramas.get(posicion).getDescripción());
                }
                // Only the name and id used by Play change here; nothing plays until Play is
                // pressed again.
                nombrePrograma = listaProgramas.get(posicion).getNombre();
                idPrograma = listaProgramas.get(posicion).getIdPrograma();
            }
        });

        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves forward one program and wraps from the last to the first. With 3 programs
                // at posicion 2, it becomes 3 and then 0.
                posicion++;

                // Any player is released, whether playing, paused, finished or failed, so the
                // next Play press builds one for the program chosen below.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    txtDuracion.setText("00:00/00:00");
                    skbDuracion.setProgress(0);
                    mediaPlayer = null;
                    reproduciendo = false;
                    btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.menu_ic_play));
                    btnPlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                if (posicion >= listaProgramas.size()){
                    posicion = 0;
                    txtNombre.setText(listaProgramas.get(posicion).getNombrePrograma());
                    txtFecha.setText(listaProgramas.get(posicion).getFecha());
                    txtDescripcion.setText(listaProgramas.get(posicion).getDescripción());


                }else{
                    txtNombre.setText(listaProgramas.get(posicion).getNombrePrograma());
                    txtFecha.setText(listaProgramas.get(posicion).getFecha());
                    txtDescripcion.setText(listaProgramas.get(posicion).getDescripción());
                }
                nombrePrograma = listaProgramas.get(posicion).getNombre();
                idPrograma = listaProgramas.get(posicion).getIdPrograma();
            }
        });

        skbDuracion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progreso, boolean desdeUsuario) {

                // Acts only on user drags. The ticker is stopped so it cannot overwrite the bar
                // mid-drag, and the label previews the dragged second against the total length.
                if (desdeUsuario){
                    detenerBarra();
                    txtDuracion.setText(formatoHora(progreso) + "/" + formatoHora(duration/1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Pauses while the user drags so playback does not move away from the position
                // being chosen.
                if(mediaPlayer != null){
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

                if(mediaPlayer != null){
                    // Progress is in seconds because onPrepared set the max to duration/1000, so
                    // it is scaled to ms for seekTo. Dropping the thumb at 95 seeks to 95000 ms
                    // and shows 1:35.
                    int tiempo =skbDuracion.getProgress() * 1000;
                    int duracion = mediaPlayer.getDuration();
                    txtDuracion.setText(formatoHora(skbDuracion.getProgress()) + "/" + formatoHora(duration/1000));
                    mediaPlayer.seekTo(tiempo);
                    // start is called even when the player was paused before the drag, so
                    // releasing the thumb always resumes playback.
                    mediaPlayer.start();
                    // Restarts the ticker that onProgressChanged removed during the drag.
                    iniciarBarra();
                }
            }
        });

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // A fresh helper is built on each selection; it is used below by the registration item.
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        //noinspection SimplifiableIfStatement
        if (item.getTitle().equals(getString(R.string.action_facebook))) {
            Intent facebook = new Intent(this, Facebook_Post.class);
            startActivity(facebook);
        }
        if (item.getTitle().equals( getString(R.string.action_twitter))) {
            Intent twitter = new Intent(this, TwitterPostActivity.class);
            startActivity(twitter);
        }
        if (item.getTitle().equals(getString(R.string.action_podcast))) {
            Intent principal = new Intent(this, ProgramaActivity.class);
            startActivity(principal);
        }
        if (item.getTitle().equals(getString(R.string.action_galeria))) {
            Intent principal = new Intent(this, GaleriaActivity.class);
            startActivity(principal);
        }
        if (item.getTitle().equals(getString(R.string.action_quiniela))) {
            Intent principal = new Intent(this, QuinielaActivity.class);
            startActivity(principal);
        }
        if (item.getTitle().equals(getString(R.string.action_agenda))) {
            Intent principal = new Intent(this, AgendaActivity.class);
            startActivity(principal);
        }
        if (item.getTitle().equals(getString(R.string.action_redes))) {
            Intent principal = new Intent(this, RedesActivity.class);
            startActivity(principal);
        }
        if (item.getTitle().equals(getString(R.string.action_info))) {
            Intent about = new Intent(this, About.class);
            startActivity(about);
        }
        if (item.getTitle().equals( getString(R.string.action_chat))) {
            Intent chat = new Intent(this, ChatActivity.class);
            startActivity(chat);
        }
        if (item.getTitle().equals( getString(R.string.action_registro))) {
            SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global),getResources().getString(R.string.preferencia_id_usuario), "-1");
            int v_idusuario = Integer.parseInt(idUsuario.getValue().toString());
            // A stored id of 0 or less, including the "-1" default, counts as not registered and
            // opens the registration form.
            if (v_idusuario <=0) {
                Intent activity = new Intent(this, FormularioRegistroGaleriaActivity.class);
                startActivity(activity);
            }else{
                Toast.makeText(this, getString(R.string.s_ya_registrado),Toast.LENGTH_LONG).show();
            }
        }
        if (item.getTitle().equals(getString(R.string.action_cerrar_sesion))) {

            Logout logout = new Logout(this);
            logout.CierraSesion();
            finish();
            Intent login = new Intent(this, LoginActivty.class);
            // NEW_TASK together with CLEAR_TASK, after finish(), leaves the login screen as the
            // only activity in a new task.
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The player is stopped and released after the activity starts finishing. Without this the
     * audio would keep playing.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();

        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** The bar's ticker reposts itself, so it is removed when the screen goes. */
    @Override protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override public void onCompletion(MediaPlayer mediaPlayer) {
        // reproduciendo is cleared but the player is kept, so the next Play press takes the resume
        // branch, and start() after completion plays from the beginning.
        progressDialog.dismiss();
        reproduciendo = false;
    }

    @Override public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        progressDialog.dismiss();
        reproduciendo = false;
        // Returning false makes MediaPlayer also call onCompletion after the error.
        return false;
    }

    @Override public void onPrepared(MediaPlayer mediaPlayer) {
        progressDialog.setMessage(getString(R.string.s_reproduciendo));
        progressDialog.setTitle(getString(R.string.s_reproduciendo));
        progressDialog.dismiss();
        reproduciendo = true;

        // duration is in ms and the bar works in whole seconds. For example, 185000 ms gives a max
        // of 185, shown as 3:05.
        duration = mediaPlayer.getDuration();

        skbDuracion.setMax(duration/1000);
        iniciarBarra();

        btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.menu_ic_pause));
        btnPlay.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mediaPlayer.start();
    }

    /**
     * runOnUiThread runs the first tick at once when called on the UI thread, and tareaBarra then
     * reposts itself through mHandler. Each call stores a new instance in tarea, so detenerBarra
     * removes only the most recent one.
     */
    public void iniciarBarra(){
        tarea = new tareaBarra();

        runOnUiThread(tarea);
    }

    /**
     * Removes any pending posts of the current tarea; the bar stays still until iniciarBarra runs
     * again.
     */
    public void detenerBarra(){
        mHandler.removeCallbacks(tarea);
    }

    /**
     * Runs on the UI thread and reposts itself every 1000 ms even when the player is null or
     * paused, so it keeps ticking until detenerBarra or onDestroy removes it from mHandler.
     */
    public class tareaBarra implements Runnable {
        @Override
        public void run() {
            if(mediaPlayer != null){
                // While the player is paused or finished, the bar and label keep their last values
                // but the task keeps rescheduling itself.
                if(mediaPlayer.isPlaying()){
                    int segundos = mediaPlayer.getCurrentPosition()/1000;

                    txtDuracion.setText(formatoHora(segundos) + "/" + formatoHora(duration/1000));
                    skbDuracion.setProgress(segundos);
                }
            }
            mHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Formats whole seconds as minutes:seconds with no hour field. For example, 3725 gives 62:05
     * and 0 gives 0:00. If an exception occurs, the result is an empty string.
     */
    public String formatoHora(int segundos) {
        String valor="";
        try {
            int minutes = segundos/ 60;
            int seconds = segundos % 60;
            valor = String.format("%d:%02d", minutes, seconds);
        }
        catch (Exception e) {

        }
        return valor;
    }

    /**
     * Skips forward 10 000 ms, but only while playing, and clamps the seek at duration. With a
     * duration of 185000 and a position of 180000, the seek goes to 185000 and the label shows
     * 3:05/3:05. The player calls run on a background thread, and the views are updated in
     * onPostExecute on the UI thread.
     */
    public class avanzar extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    // The position is read after pause so the offset is added to a position that
                    // is no longer moving.
                    currentPosition = mediaPlayer.getCurrentPosition();
                    currentPosition += 10000;
                    if (currentPosition < duration) {
                        mediaPlayer.seekTo(currentPosition);
                    } else {
                        currentPosition = duration;
                        mediaPlayer.seekTo(duration);
                    }
                    mediaPlayer.start();

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            skbDuracion.setProgress(currentPosition/1000);
            txtDuracion.setText(formatoHora(currentPosition/1000) + "/" + formatoHora(duration/1000));

            // Starts the next step while the button is still held, giving one 10-second step per
            // round trip of the task.
            if(presionado) {
                new avanzar().execute();
            }
        }
    }

    /**
     * Steps back 10 000 ms, clamping the seek at 0. For example, from 4000 ms the seek goes to 0
     * and the label shows 0:00. It only acts while playing.
     */
    public class retroceder extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    // Reads the paused position, so the 10 000 ms step is taken from where
                    // playback actually stopped.
                    currentPosition = mediaPlayer.getCurrentPosition();
                    currentPosition -= 10000;
                    if (currentPosition > 0) {
                        mediaPlayer.seekTo(currentPosition);
                    } else {
                        currentPosition = 0;
                        mediaPlayer.seekTo(0);
                    }
                    mediaPlayer.start();

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The bar and label are updated from currentPosition on the UI thread once the
            // background seek has finished.
            skbDuracion.setProgress(currentPosition/1000);
            txtDuracion.setText(formatoHora(currentPosition/1000) + "/" + formatoHora(duration/1000));

            // Same hold-to-repeat chaining as avanzar, stopped when ACTION_UP clears presionado.
            if(presionado) {
                new retroceder().execute();
            }
        }
    }
}
