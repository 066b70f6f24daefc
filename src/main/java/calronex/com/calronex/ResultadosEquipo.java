/*
 * Downloads a JSON list of image names from the ObtenerResultadosEquipo service, turns each into a
 * URL under the ResEquipo folder, and shows the URLs in reverse order in a list, with the first
 * one loaded into a large image view. onCreate sets up the layout and action bar and then starts
 * the background task. The task fetches and parses the JSON off the UI thread, and its
 * onPostExecute fills the shared imagenes list and adapter back on the UI thread. The options menu
 * opens other screens or the registration form, or logs the user out.
 */
package calronex.com.calronex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultadosEquipo extends ActionBarActivity {

    ActionBar actionbar;
    ListView lstViewMenu;
    /**
     * Full image URLs in display order, rebuilt from scratch each time the task finishes.
     */
    ArrayList<String> imagenes;
    ImageView imageView;
    ImageListAdapter adaptador;
    SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_resultados_equipo);

        lstViewMenu=(ListView)findViewById(R.id.lstViewResRallyMenu);
        imageView=(ImageView) findViewById(R.id.imagen_ResRally);

        // getSupportActionBar returns null when the theme has no action bar, and the calls below
        // would then throw.
        actionbar = getSupportActionBar();
        //Setting the icon for the ActionBar
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        //Enabling Title Display
        actionbar.setDisplayShowTitleEnabled(true);
        //Enabling Home button display
        actionbar.setDisplayShowHomeEnabled(true);
        //Setting a Background
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        //Setting a Title
        actionbar.setTitle(getString(R.string.s_resultados_equipo));

        //Asigamos imagenes según la consulta al WebService
        new obtenerImagenes().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each if compares the tapped item's title with a string resource, so items are matched by
     * their visible text. The checks are independent, and every path ends in the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in
        // AndroidManifest.xml.

        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        if(item.getTitle().equals(getString(R.string.action_facebook))){
            Intent post=new Intent(this,Facebook_Post.class);
            this.startActivity(post);
        }

        if(item.getTitle().equals(getString(R.string.action_twitter))){
            Intent post=new Intent(this,TwitterPostActivity.class);
            this.startActivity(post);
        }

        if(item.getTitle().equals(getString(R.string.action_podcast))){
            Intent post=new Intent(this,ProgramaActivity.class);
            this.startActivity(post);
        }

        if(item.getTitle().equals(getString(R.string.action_galeria))){
            Intent post=new Intent(this,GaleriaActivity.class);
            this.startActivity(post);
        }

        if(item.getTitle().equals(getString(R.string.action_quiniela))){
            Intent post=new Intent(this,QuinielaActivity.class);
            this.startActivity(post);
        }

        if(item.getTitle().equals(getString(R.string.action_agenda))){
            Intent post=new Intent(this,AgendaActivity.class);
            this.startActivity(post);
        }

        if(item.getTitle().equals(getString(R.string.action_redes))){
            Intent post=new Intent(this,RedesActivity.class);
            this.startActivity(post);
        }

        if(item.getTitle().equals(getString(R.string.action_info))){
            Intent post=new Intent(this,About.class);
            this.startActivity(post);
        }

        if(item.getTitle().equals(getString(R.string.action_chat))){
            Intent post=new Intent(this,ChatActivity.class);
            this.startActivity(post);
        }

        if(item.getTitle().equals(getString(R.string.action_registro))){
            // The stored user id defaults to "-1" when absent.
            SharedPreferencesHelper.SharedPreference valorPreferencia= sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global),getResources().getString(R.string.preferencia_id_usuario),"-1");
            // A stored value that is not an integer would throw NumberFormatException here.
            int idUsuario=Integer.parseInt(valorPreferencia.getValue().toString());

            // Example: with no stored id, "-1" parses to -1, passes this test and opens the
            // registration form; a stored "25" shows the already-registered toast instead.
            if(idUsuario<=0) {
                Intent post = new Intent(this, FormularioRegistroGaleriaActivity.class);
                this.startActivity(post);
            }else{
                Toast.makeText(this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
            }
        }

        if(item.getTitle().equals(getString(R.string.action_cerrar_sesion))){
            Logout logout=new Logout(this);
            logout.CierraSesion();
            finish();
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the login
            // screen cannot return here.
            Intent mainIntent = new Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(mainIntent);
        }

        // Reached for every item, including ones handled above, so the superclass still sees
        // Home/Up and unmatched items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Started once per onCreate. Its jsonObject field carries the parsed response from the
     * background thread to onPostExecute.
     */
    private class obtenerImagenes extends AsyncTask<String, Void, Boolean> {
        JSONObject jsonObject;

        @Override
        protected Boolean doInBackground(String... strings) {

            try
            {
                HttpGet httpget = new HttpGet("http://www.motorsport-app.example/Quiniela/ObtenerResultadosEquipo");

                HttpClient httpclient = new DefaultHttpClient();
                // This blocking network call is allowed here because doInBackground runs off the
                // UI thread.
                HttpResponse response = httpclient.execute(httpget);



                // Any status other than 200 skips parsing, returns false and leaves jsonObject
                // null.
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    String server_response = EntityUtils.toString(response.getEntity());

                    jsonObject = new JSONObject(server_response);

                    return true;
                }

            }catch(IOException e){
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached on a non-200 status or after an IOException or JSONException, which are only
            // logged.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean resultado)
        {
            try {
                imagenes = new ArrayList<String>();

                // Success is detected by whether this call works, not by resultado. After a failed
                // fetch jsonObject is null, so this throws and the catch below shows the
                // connection-error toast. A response without an "imagenes" array ends the same
                // way.
                JSONArray jsonArray = jsonObject.getJSONArray("imagenes");
                for(int i = 0;i<jsonArray.length();i++){
                    // Example: an entry "a.jpg" becomes the ResEquipo base URL followed by
                    // "a.jpg".
                    imagenes.add("http://www.motorsport-app.example/ResEquipo/"+jsonArray.get(i).toString());
                }

                // Reversing puts the last array entry first: ["a.jpg","b.jpg","c.jpg"] becomes c,
                // b, a, so c.jpg is listed first and shown in the large view.
                Collections.reverse(imagenes);

                // The adapter receives the same list and the large image view.
                adaptador=new ImageListAdapter(ResultadosEquipo.this,imagenes,imageView);

                lstViewMenu.setAdapter(adaptador);

                // An empty array skips the large view, but the list above is still given an empty
                // adapter.
                if (imagenes.size()>0){
                    Picasso
                            .with(ResultadosEquipo.this)
                            .load(imagenes.get(0))
                            .into(imageView);

                    // The click listener gets only the first URL, the same image Picasso loads
                    // above.
                    imageView.setOnClickListener(new ZoomHelper(ResultadosEquipo.this,imagenes.get(0)));
                }
            }
            catch (Exception e){
                // Catches any exception from parsing or building the list, so every failure here
                // ends as this short toast.
                Toast.makeText(ResultadosEquipo.this, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
