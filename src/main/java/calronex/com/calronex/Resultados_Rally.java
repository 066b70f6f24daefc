/*
 * Requests a JSON list of image names from the ObtenerResultados service, builds URLs under the
 * ResRally folder and shows them in reverse order in a list, with the first one loaded into a
 * large image view. onCreate sets up the layout and action bar, then launches the background task.
 * The task fetches and parses the response off the UI thread, and onPostExecute fills the imagenes
 * list and adapter on the UI thread. The options menu navigates to other screens, to registration,
 * or to logout.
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

public class Resultados_Rally extends ActionBarActivity {

    ActionBar actionbar;
    ListView lstViewMenu;
    /**
     * Holds the full image URLs in display order and is rebuilt whenever the task completes.
     */
    ArrayList<String> imagenes;
    ImageView imageView;
    ImageListAdapter adaptador;
    SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the layout first is required for the findViewById lookups that follow.
        setContentView(R.layout.activity_resultados__rally);


        lstViewMenu=(ListView)findViewById(R.id.lstViewResRallyMenu);
        imageView=(ImageView) findViewById(R.id.imagen_ResRally);

        // If the theme supplies no action bar this is null, and the configuration calls below
        // would throw.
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
        actionbar.setTitle(getString(R.string.s_resultados_rally));

        new obtenerImagenes().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each branch matches the tapped item by its title text against a string resource. The
     * branches do not exclude one another, and control always reaches the superclass call.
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
            // The user id preference falls back to "-1" when unset.
            SharedPreferencesHelper.SharedPreference valorPreferencia= sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global),getResources().getString(R.string.preferencia_id_usuario),"-1");
            // parseInt throws NumberFormatException if the stored value is not numeric.
            int idUsuario=Integer.parseInt(valorPreferencia.getValue().toString());

            // Example: unset gives -1, so the registration form opens; a stored "25" gives 25 and
            // shows the already-registered toast.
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
            // NEW_TASK plus CLEAR_TASK empties the task first, so Back cannot return to this
            // screen.
            Intent mainIntent = new Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(mainIntent);
        }

        // Called for every item, so the superclass still processes Home/Up and unmatched items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Run once from onCreate. The jsonObject field hands the parsed JSON from the worker thread to
     * onPostExecute.
     */
    private class obtenerImagenes extends AsyncTask<String, Void, Boolean> {
         JSONObject jsonObject;

        @Override
        protected Boolean doInBackground(String... params) {
                try
                {
                    HttpGet httpget = new HttpGet("http://www.motorsport-app.example/Quiniela/ObtenerResultados");

                    HttpClient httpclient = new DefaultHttpClient();
                    // This blocking network call runs on the background thread of doInBackground.
                    HttpResponse response = httpclient.execute(httpget);



                    // A status other than 200 skips parsing and leaves jsonObject null.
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

            // Returned after a non-200 status or a logged IOException or JSONException.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean resultado)
        {
            try {
                imagenes = new ArrayList<String>();

                // resultado is ignored: a null jsonObject or a missing "imagenes" key throws here,
                // and the catch shows the connection-error toast.
                JSONArray jsonArray = jsonObject.getJSONArray("imagenes");
                for(int i = 0;i<jsonArray.length();i++){
                    // Example: entry "r1.jpg" becomes the ResRally base URL followed by "r1.jpg".
                    imagenes.add("http://www.motorsport-app.example/ResRally/"+jsonArray.get(i).toString());
                }

                // Reversal makes the final JSON entry first; entries a, b, c are listed as c, b,
                // a, and c is shown large.
                Collections.reverse(imagenes);

                adaptador=new ImageListAdapter(Resultados_Rally.this,imagenes,imageView);

                lstViewMenu.setAdapter(adaptador);

                // An empty list still gets an adapter, but the large image is not loaded.
                if (imagenes.size()>0){
                    Picasso
                            .with(Resultados_Rally.this)
                            .load(imagenes.get(0))
                            .into(imageView);

                    // The zoom listener is given only the first URL, matching the image Picasso
                    // loads above.
                    imageView.setOnClickListener(new ZoomHelper(Resultados_Rally.this,imagenes.get(0)));
                }
            }
            catch (Exception e){
                // Catches every exception from parsing or list setup and reports it only through
                // this toast.
                Toast.makeText(Resultados_Rally.this, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
