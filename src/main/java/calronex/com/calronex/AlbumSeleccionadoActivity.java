package calronex.com.calronex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Muestra las imagenes del album elegido: una lista de miniaturas y la imagen principal.
 */
public class AlbumSeleccionadoActivity extends ActionBarActivity {

    ActionBar actionbar;
    ListView listView;
    ImageView imagenPrincipal;
    GaleriaAdapter adaptador;
    ArrayList<String> imagenes;
    ArrayList<Integer> idsGaleria;
    String album;
    // Imagen actual, la asigna GaleriaAdapter.
    String urlImagen;
    SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_seleccionado);
        sharedPreferencesHelper = new SharedPreferencesHelper(this);
        album = getIntent().getStringExtra("album");

        actionbar = getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(album);

        listView = (ListView) findViewById(R.id.lstViewGaleria);
        imagenPrincipal = (ImageView) findViewById(R.id.imgImagenPrincipal);

        new obtenerImagenes().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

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
            startActivity(new Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        return super.onOptionsItemSelected(item);
    }

    private class obtenerImagenes extends AsyncTask<Void, Void, Void> {

        JSONObject jsonObject;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpGet httpget = new HttpGet("http://www.backend.example/Galeria/ObtenerImagenesAlbum?album=" + URLEncoder.encode(album, "UTF-8"));
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);

                if (response.getStatusLine().getStatusCode() == 200) {
                    jsonObject = new JSONObject(EntityUtils.toString(response.getEntity()));
                }
            } catch (Exception ex) {
                Log.e("Error", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (jsonObject.getBoolean("result")) {
                    imagenes = new ArrayList<String>();
                    idsGaleria = new ArrayList<Integer>();

                    JSONArray jsonArray = jsonObject.getJSONArray("imagenes");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        imagenes.add("http://www.backend.example/Galeria/Imagenes/" + jsonArray.getJSONObject(i).getString("Imagen"));
                        idsGaleria.add(jsonArray.getJSONObject(i).getInt("IdGaleria"));
                    }

                    adaptador = new GaleriaAdapter(AlbumSeleccionadoActivity.this, imagenes, imagenPrincipal, idsGaleria);
                    listView.setAdapter(adaptador);

                    if (imagenes.size() > 0) {
                        urlImagen = imagenes.get(0);
                        Picasso.with(AlbumSeleccionadoActivity.this).load(urlImagen).into(imagenPrincipal);
                        imagenPrincipal.setOnClickListener(new ZoomHelperDescarga(AlbumSeleccionadoActivity.this, urlImagen, idsGaleria.get(0)));
                    }
                } else {
                    Toast.makeText(AlbumSeleccionadoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(AlbumSeleccionadoActivity.this, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
