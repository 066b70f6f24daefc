/*
 * Fetches a JSON list of image names from the ObtenerResultadosIndividuales service, prefixes each
 * with the ResIndividual folder URL, and shows them reversed in a list, with the first one loaded
 * into a large image view. onCreate prepares the layout and action bar, then starts the background
 * task. The task downloads and parses off the UI thread, and onPostExecute builds the imagenes
 * list and adapter on the UI thread. The options menu routes to other screens, to registration, or
 * to logout.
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

public class ResultadosIndividual extends ActionBarActivity {

    ActionBar actionbar;
    ListView lstViewMenu;
    /**
     * Holds the full URLs in display order and is replaced entirely on each completed fetch.
     */
    ArrayList<String> imagenes;
    ImageView imageView;
    ImageListAdapter adaptador;
    SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which search this layout.
        setContentView(R.layout.activity_resultados_individual);

        lstViewMenu=(ListView)findViewById(R.id.lstViewResRallyMenu);
        imageView=(ImageView) findViewById(R.id.imagen_ResRally);

        // Null if the theme provides no action bar, which would make the next calls throw.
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
        actionbar.setTitle(getString(R.string.s_resultados_individuales));

        new obtenerImagenes().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Items are matched by comparing their titles with string resources. Every if is checked in
     * turn, and the method always finishes with the superclass call.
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
            // Reads the saved user id, using "-1" when nothing is stored.
            SharedPreferencesHelper.SharedPreference valorPreferencia= sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global),getResources().getString(R.string.preferencia_id_usuario),"-1");
            // A non-numeric stored value would make parseInt throw here.
            int idUsuario=Integer.parseInt(valorPreferencia.getValue().toString());

            // Example: a missing id gives -1, which is <= 0 and opens the registration form; any
            // positive id shows the already-registered toast.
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
            // The combined flags clear the whole task, so the login screen becomes the only
            // activity left in it.
            Intent mainIntent = new Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(mainIntent);
        }

        // Also reached after the branches above, so Home/Up and unknown items still get default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Executed once from onCreate. jsonObject passes the parsed response from doInBackground to
     * onPostExecute.
     */
    private class obtenerImagenes extends AsyncTask<String, Void, Boolean> {
        JSONObject jsonObject;

        @Override
        protected Boolean doInBackground(String... params) {
            try
            {
                HttpGet httpget = new HttpGet("http://www.motorsport-app.example/Quiniela/ObtenerResultadosIndividuales");

                HttpClient httpclient = new DefaultHttpClient();
                // This blocking request is allowed here because it runs on the background thread.
                HttpResponse response = httpclient.execute(httpget);



                // Only status 200 is parsed; anything else returns false with jsonObject still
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

            // Reached for non-200 responses and for IOException or JSONException, which are just
            // printed.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean resultado)
        {
            try {
                imagenes = new ArrayList<String>();

                // Failure shows up here rather than through resultado: a null jsonObject or a
                // missing "imagenes" key throws, and the catch shows the connection-error toast.
                JSONArray jsonArray = jsonObject.getJSONArray("imagenes");
                for(int i = 0;i<jsonArray.length();i++){
                    // Example: "x.png" becomes the ResIndividual base URL followed by "x.png".
                    imagenes.add("http://www.motorsport-app.example/ResIndividual/"+jsonArray.get(i).toString());
                }

                // The last JSON entry ends up first; for three entries a, b, c the list reads c,
                // b, a.
                Collections.reverse(imagenes);

                adaptador=new ImageListAdapter(ResultadosIndividual.this,imagenes,imageView);

                lstViewMenu.setAdapter(adaptador);

                // With no images the adapter is still set, empty, and the large view is left
                // untouched.
                if (imagenes.size()>0){
                    Picasso
                            .with(ResultadosIndividual.this)
                            .load(imagenes.get(0))
                            .into(imageView);

                    // Clicking the large view uses only the first URL, the same one Picasso loads
                    // above.
                    imageView.setOnClickListener(new ZoomHelper(ResultadosIndividual.this,imagenes.get(0)));
                }
            }
            catch (Exception e){
                // Any exception while building the list is reported only as this short toast.
                Toast.makeText(ResultadosIndividual.this, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
