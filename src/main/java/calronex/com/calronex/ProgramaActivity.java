/*
 * Browses radio programs fetched from a server. onCreate shows a blocking spinner and starts two
 * background tasks. One stores the live stream URL in urlPrograma when the server reports the
 * stream online. The other fills listaProgramas and then reveals the control buttons. The index
 * posicion is shared by every control. Previous and next move it with wrap-around, the player
 * button passes the current program and the whole list to PlayerActivity, and download is allowed
 * only for registered users. The live button opens urlPrograma, and the menu works as on the other
 * screens.
 */
package calronex.com.calronex;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import calronex.com.calronex.Analytics.DescargaPrograma;
import calronex.com.calronex.Objetos.Programa;

public class ProgramaActivity extends ActionBarActivity {

    ActionBar actionbar;
    RelativeLayout relativeLayout;
    ImageButton btnPlayer;
    ImageButton btnDescargar;
    ImageButton btnLive;
    ImageView btnAnterior;
    ImageView btnSiguiente;
    TextView txtNombre;
    TextView txtDescripcion;
    TextView txtFecha;
    SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Filled only by obtenerProgramas and passed whole to the player, so the player receives every
     * program loaded so far.
     */
    ArrayList<Programa> listaProgramas;
    ProgressDialog progressDialog;
    /**
     * Index of the program on screen. It starts at 0, and once the list is non-empty the arrows
     * keep it within 0 to size-1.
     */
    int posicion=0;
    /**
     * Stays null until obtenerEnlace gets an online response with a url, and null makes the live
     * button show the not-on-air toast.
     */
    String urlPrograma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programa_main);

        actionbar = getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(getString(R.string.s_programa));

        listaProgramas=new ArrayList<>();

        sharedPreferencesHelper =new SharedPreferencesHelper(this);

        // One Bundle is reused for every player launch, and each click overwrites all its keys
        // with the current program.
        final Bundle bundle = new Bundle();
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.s_por_favor_espere));
        progressDialog.setTitle(getString(R.string.s_cargando));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled by the user. Only obtenerProgramas dismisses it, in its
        // success, no-response and error paths, so the link task never closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Both tasks start before the views below are looked up. Their onPostExecute runs later on
        // the main thread, after onCreate returns, so the fields are assigned by then.
        new obtenerEnlace().execute();
        new obtenerProgramas().execute();


        btnPlayer=(ImageButton)findViewById(R.id.btnPrograma_Player);
        btnAnterior=(ImageView)findViewById(R.id.btnProgramaAnterior);
        btnSiguiente=(ImageView)findViewById(R.id.btnProgramaSiguiente);

        txtNombre=(TextView)findViewById(R.id.txtNombrePrograma);
        txtDescripcion=(TextView)findViewById(R.id.txtDescripcionPrograma);
        txtFecha=(TextView)findViewById(R.id.txtFechaPrograma);

        btnDescargar=(ImageButton)findViewById(R.id.btnPrograma_Descargar);
        btnLive=(ImageButton)findViewById(R.id.btnPrograma_Live);

        relativeLayout=(RelativeLayout)findViewById(R.id.layout_botones_programa);
        // Controls stay hidden until a program list has loaded.
        relativeLayout.setVisibility(View.GONE);

        btnPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the current program's fields plus the full list and index, so the player
                // can show and move through the same programs.
                bundle.putString("Programa", listaProgramas.get(posicion).getNombre());
                bundle.putString("Descripcion",listaProgramas.get(posicion).getDescripción());
                bundle.putString("Fecha",listaProgramas.get(posicion).getFecha());
                bundle.putString("Nombre",listaProgramas.get(posicion).getNombrePrograma());
                bundle.putInt("IdPrograma",listaProgramas.get(posicion).getIdPrograma());
                bundle.putSerializable("ListaProgramas",listaProgramas);
                bundle.putInt("Posicion",posicion);

                startActivity(new Intent(ProgramaActivity.this, PlayerActivity.class).putExtras(bundle));
            }
        });

        btnAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty list means loading failed, so the arrows report a connection error
                // instead of moving.
                if(listaProgramas!=null && listaProgramas.size()>0) {
                    // Moves back with wrap-around: with 3 programs and posicion 0 it becomes -1
                    // and is reset to 2, the last one. Both branches then show the same three
                    // fields.
                    posicion--;
                    if (posicion < 0) {
                        posicion = listaProgramas.size() - 1;
                        txtNombre.setText(listaProgramas.get(posicion).getNombrePrograma());
                        txtFecha.setText(listaProgramas.get(posicion).getFecha());
                        txtDescripcion.setText(listaProgramas.get(posicion).getDescripción());
                    }
                    else
                    {
                        txtNombre.setText(listaProgramas.get(posicion).getNombrePrograma());
                        txtFecha.setText(listaProgramas.get(posicion).getFecha());
                        txtDescripcion.setText(listaProgramas.get(posicion).getDescripción());
                    }
                }
                else
                {
                    Toast.makeText(ProgramaActivity.this, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listaProgramas!=null && listaProgramas.size()>0) {
                    // Moves forward with wrap-around: with 3 programs and posicion 2 it becomes 3
                    // and is reset to 0.
                    posicion++;
                    if (posicion >= listaProgramas.size()) {
                        posicion = 0;
                        txtNombre.setText(listaProgramas.get(posicion).getNombrePrograma());
                        txtFecha.setText(listaProgramas.get(posicion).getFecha());
                        txtDescripcion.setText(listaProgramas.get(posicion).getDescripción());
                    }
                    else
                    {
                        txtNombre.setText(listaProgramas.get(posicion).getNombrePrograma());
                        txtFecha.setText(listaProgramas.get(posicion).getFecha());
                        txtDescripcion.setText(listaProgramas.get(posicion).getDescripción());
                    }
                }
                else
                {
                    Toast.makeText(ProgramaActivity.this,getString(R.string.s_error_conexion) ,Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnDescargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Obtenemos el id del usuario.
                SharedPreferencesHelper.SharedPreference idUsuario =
                        sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global),
                                getResources().getString(R.string.preferencia_id_usuario), "-1");

                // Verificamos si el usuario esta registrado.
                if (Integer.parseInt(idUsuario.getValue().toString()) > 0)
                {
                    // Reports the download with the program id in its own task, then queues the
                    // file download. Neither step waits for the other.
                    DescargaPrograma descargaPrograma=new DescargaPrograma(ProgramaActivity.this, listaProgramas.get(posicion).getIdPrograma());
                    descargaPrograma.execute();

                    descargarPrograma();
                }
                else {

                    Toast.makeText(ProgramaActivity.this, getString(R.string.s_requiere_registro), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    // urlPrograma is null before obtenerEnlace finishes and whenever the server
                    // reported the stream offline.
                    if(urlPrograma!=null) {

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(urlPrograma));
                        startActivity(i);
                    }
                    else
                    {
                        Toast.makeText(ProgramaActivity.this, getString(R.string.s_no_al_aire), Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception ex)
                {
                    Log.e("Error", ex.getMessage());
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (item.getTitle().equals(getString(R.string.action_facebook)))
            startActivity(new Intent(this, Facebook_Post.class));
        if (item.getTitle().equals(getString(R.string.action_twitter)))
            startActivity(new Intent(this, TwitterPostActivity.class));
        if (item.getTitle().equals(getString(R.string.action_podcast)))
            startActivity(new Intent(this, ProgramaActivity.class));
        if (item.getTitle().equals(getString(R.string.action_galeria)))
            startActivity(new Intent(this, GaleriaActivity.class));
        if (item.getTitle().equals(getString(R.string.action_quiniela)))
            startActivity(new Intent(this, QuinielaActivity.class));
        if (item.getTitle().equals(getString(R.string.action_agenda)))
            startActivity(new Intent(this, AgendaActivity.class));
        if (item.getTitle().equals(getString(R.string.action_redes)))
            startActivity(new Intent(this, RedesActivity.class));
        if (item.getTitle().equals(getString(R.string.action_info)))
            startActivity(new Intent(this, About.class));
        if (item.getTitle().equals(getString(R.string.action_chat)))
            startActivity(new Intent(this, ChatActivity.class));

        if (item.getTitle().equals(getString(R.string.action_registro))) {

            SharedPreferencesHelper.SharedPreference idUsuario =
                    sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global),
                            getResources().getString(R.string.preferencia_id_usuario), "-1");

            // Verificamos si el usuario esta registrado.
            if (Integer.parseInt(idUsuario.getValue().toString()) <= 0)
                startActivity(new Intent(this, FormularioRegistroGaleriaActivity.class));
            else
                Toast.makeText(this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
        }

        if (item.getTitle().equals(getString(R.string.action_cerrar_sesion))) {
            new Logout(this).CierraSesion();
            finish();
            startActivity(new Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Queues a system download of the current program. The file URL is the server path plus
     * getNombre of the program at posicion. Notification title and file name use the name shown in
     * txtNombre, so they follow whatever program the arrows last selected. Any exception while the
     * request is built or queued ends in a try-later toast.
     */
    private void descargarPrograma()
    {
        try {

            String url = "http://www.podcast-host.example/Programas/" + listaProgramas.get(posicion).getNombre();

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            request.setDescription(getString(R.string.s_descargando_programa));
            request.setTitle(getString(R.string.s_descarga_titulo_notificacion)+txtNombre.getText().toString());

            // The media scanner flag and the completion notification are set only on Honeycomb and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // The file goes to the public Downloads folder, named after the displayed program
            // name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, txtNombre.getText().toString());

            // Enqueue hands the request to the system DownloadManager, which runs and tracks the
            // transfer after this method returns.
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        }

        catch(Exception ex)
        {
            Toast.makeText(this, getString(R.string.s_error_intentar_mas_tarde), Toast.LENGTH_SHORT).show();
        }
    }

    // Obtiene la información del programa de radio
    private class obtenerProgramas extends AsyncTask<Void,Void,Void>
    {
        /**
         * Set by doInBackground and read by onPostExecute, and null means the request failed or
         * returned a status other than 200.
         */
        JSONObject jsonObject;

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                HttpGet httpget = new HttpGet("http://www.podcast-host.example/Programa/ObtenerPrograma");
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);

                // Only an HTTP 200 body is parsed, and any other status leaves jsonObject null.
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    HttpEntity entity = response.getEntity();
                    String data  = EntityUtils.toString(entity);
                    jsonObject=new JSONObject(data);
                }
                else
                {
                    Toast.makeText(ProgramaActivity.this, getString(R.string.s_error_intentar_mas_tarde), Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception ex)
            {
                Log.e("Error",ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // A parsed response dismisses the dialog before the array is read.
                if (jsonObject!=null)
                {
                    if(progressDialog!=null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Expects a "programas" array whose entries carry Nombre, NombrePrograma,
                    // Descripcion, DateString and IdPrograma. A missing key throws into the catch
                    // below, and programs added before the failure stay in the list.
                    JSONArray programas = jsonObject.getJSONArray("programas");

                    for(int i = 0; i < programas.length(); i++) {
                        JSONObject objPrograma = programas.getJSONObject(i);

                        Programa p=new Programa();
                        p.setNombre(objPrograma.getString("Nombre"));
                        p.setNombrePrograma(objPrograma.getString("NombrePrograma"));
                        p.setDescripción(objPrograma.getString("Descripcion"));
                        p.setFecha(objPrograma.getString("DateString"));
                        p.setIdPrograma(objPrograma.getInt("IdPrograma"));

                        listaProgramas.add(p);

                        // Runs inside the loop, so the views refresh after every add. They always
                        // show posicion, 0 on a first load, so the first program is what stays on
                        // screen.
                        relativeLayout.setVisibility(View.VISIBLE);
                        txtNombre.setText(listaProgramas.get(posicion).getNombrePrograma());
                        txtDescripcion.setText(listaProgramas.get(posicion).getDescripción());
                        txtFecha.setText(listaProgramas.get(posicion).getFecha());
                    }
                }
                else
                {
                    // Sin respuesta del servidor: se cierra el dialogo de carga.
                    if(progressDialog!=null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    Toast.makeText(ProgramaActivity.this,getString(R.string.s_error_conexion),Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                // A parse failure also dismisses the dialog, so the screen is never left blocked
                // by it.
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();

                Toast.makeText(ProgramaActivity.this,getString(R.string.s_error_conexion),Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Obtiene el enlace de la transmisión en vivo
    private class obtenerEnlace extends AsyncTask<Void,Void,Void>
    {
        /**
         * Holds the live-link response. As in obtenerProgramas, it stays null on failure or a
         * status other than 200.
         */
        JSONObject jsonObject;

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                HttpGet httpget = new HttpGet("http://www.podcast-host.example/Programa/ObtenerEnlaceLive");
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);

                if (response.getStatusLine().getStatusCode() == 200)
                {
                    HttpEntity entity = response.getEntity();
                    String data  = EntityUtils.toString(entity);
                    jsonObject=new JSONObject(data);
                }
                else
                {
                    // doInBackground runs off the main thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ProgramaActivity.this, getString(R.string.s_error_intentar_mas_tarde), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            catch (Exception ex)
            {
                Log.e("Error",ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The URL is stored only when "online" is true. A missing key throws, is logged,
                // and leaves urlPrograma null.
                if (jsonObject!=null && jsonObject.getBoolean("online"))
                {
                    urlPrograma=jsonObject.getString("url");
                }

            } catch (Exception ex) {
                Log.e("Error",ex.getMessage());
            }
        }
    }



}
