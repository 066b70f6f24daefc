/*
 * Loads the playlists of a YouTube channel into a list and routes menu choices to the app's other
 * screens. onCreate styles the action bar, finds the list view and starts the obtenerPlaylist task
 * with the Data API playlists query. That task shows a blocking progress dialog, downloads the
 * JSON through the static GET helper on a background thread, and turns each item's snippet into a
 * YoutubePlaylist. Back on the UI thread, it hands the collected list to a new YoutubeAdapter. The
 * menu handler matches item titles against string resources to start the matching screen;
 * registration first checks the stored user id, and logout returns to the login screen on a
 * cleared task.
 */
package calronex.com.calronex;

import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubePostActivity extends ActionBarActivity {

    /**
     * Shared by the task's callbacks: created and shown in onPreExecute, dismissed in
     * onPostExecute.
     */
    ProgressDialog progressDialog;
    ListView listView;
    /**
     * Replaced by a fresh adapter each time a playlist task finishes.
     */
    YoutubeAdapter adaptador;
    /**
     * Created anew on every menu selection; only the registration branch reads from it.
     */
    SharedPreferencesHelper sharedPreferencesHelper;
    ActionBar actionbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        // Styles the support action bar with the app icon, a visible title and a black background.
        actionbar= getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(" Youtube");
        try{
            listView = (ListView)findViewById(R.id.lstViewYoutubePost);
            // listView must be assigned before execute, because onPostExecute sets its adapter;
            // the URL arrives in doInBackground as params[0].
            new obtenerPlaylist().execute("https://www.googleapis.com/youtube/v3/playlists?part=snippet&channelId=YOUR_CHANNEL_ID&key=YOUR_API_KEY");
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Performs a blocking HTTP GET and returns the whole body as one string, so it is only called
     * from doInBackground. When the request throws, the exception is logged and the empty string
     * is returned instead of null.
     */
    public static String GET(String url){
        InputStream inputStream = null;
        String result = "";
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make GET request to the given URL
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);


        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }

        // Stays "" when the request fails or the entity has no content stream.
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;

    }


    /**
     * Background loader that fills the playlists field off the UI thread; AsyncTask makes that
     * list visible to onPostExecute once doInBackground returns.
     */
    public class obtenerPlaylist extends AsyncTask<String,Boolean,Boolean> {

        /**
         * Starts empty for each task instance; an AsyncTask instance runs only once.
         */
        ArrayList<YoutubePlaylist> playlists = new ArrayList<YoutubePlaylist>();

        @Override
        protected Boolean doInBackground(String... params) {
            String data = "";
            try {
                // An empty body from GET makes the JSONObject constructor throw, so the catch
                // below leaves playlists empty and an empty list is shown.
                data = GET(params[0]);
                JSONObject jsonObject = new JSONObject(data);
                JSONArray items = jsonObject.getJSONArray("items");
                // For each item, reads snippet.title, snippet.channelId and
                // snippet.thumbnails.high.url. A missing key throws and stops the loop, keeping
                // earlier entries: if items 0 and 1 parse but item 2 lacks "high", the list holds
                // two playlists.
                for(int i = 0; i < items.length(); i++) {
                    YoutubePlaylist playlist = new YoutubePlaylist();
                    JSONObject item = items.getJSONObject(i);
                    JSONObject p = item.getJSONObject("snippet");
                    playlist.setTitle(p.getString("title"));
                    playlist.setCanal(p.getString("channelId"));
                    playlist.setUrlImage(p.getJSONObject("thumbnails").getJSONObject("high").getString("url"));
                    playlists.add(playlist);
                }
            }
            catch (Exception e)
            {
                Log.e("Rally",e.getMessage());
            }
            // onPostExecute does not read this value.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Dismisses the dialog before binding, so it closes even when no playlists were
            // parsed.
            progressDialog.dismiss();

            // The qualified YoutubePostActivity.this is needed because plain this here is the
            // task.
            adaptador = new YoutubeAdapter(playlists,YoutubePostActivity.this);
            listView.setAdapter(adaptador);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the back key cannot hide it; it stays up until onPostExecute.
            progressDialog = new ProgressDialog(YoutubePostActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.s_por_favor_espere));
            progressDialog.show();
        }
    }
        /**
         * Dispatches on the item's title compared with string resources, not on its id, which is
         * read but unused. Each check is independent, so any title equal to one of these strings
         * starts that screen, and control then falls through to the superclass.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();



        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        if(item.getTitle().equals(getString(R.string.action_facebook))){
            Intent intent = new  Intent(this, Facebook_Post.class);
            startActivity(intent);
        }
        if(item.getTitle().equals(getString(R.string.action_twitter))){
            Intent intent = new  Intent(this, TwitterPostActivity.class);
            startActivity(intent);
        }
        if(item.getTitle().equals(getString(R.string.action_podcast))){
            Intent intent = new  Intent(this, ProgramaActivity.class);
            startActivity(intent);
        }
        if(item.getTitle().equals(getString(R.string.action_galeria))){
            Intent intent = new  Intent(this, GaleriaActivity.class);
            startActivity(intent);
        }
        if(item.getTitle().equals(getString(R.string.action_quiniela))){
            Intent intent = new  Intent(this, QuinielaActivity.class);
            startActivity(intent);
        }
        if(item.getTitle().equals(getString(R.string.action_agenda))){
            Intent intent = new  Intent(this, AgendaActivity.class);
            startActivity(intent);
        }
        if(item.getTitle().equals(getString(R.string.action_redes))){
            Intent intent = new  Intent(this, RedesActivity.class);
            startActivity(intent);
        }
        if(item.getTitle().equals(getString(R.string.action_info))){
            Intent intent = new  Intent(this, About.class);
            startActivity(intent);
        }
        if(item.getTitle().equals(getString(R.string.action_chat))){
            Intent intent = new Intent(this, ChatActivity.class);
            startActivity(intent);
        }
        if(item.getTitle().equals(getString(R.string.action_registro))){
            // Reads the stored user id with default "-1"; values of zero or less mean not
            // registered. For example, the default -1 opens the registration form, while "15"
            // shows the already-registered toast. A non-numeric value makes parseInt throw
            // NumberFormatException.
            SharedPreferencesHelper.SharedPreference sharedPreference = sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global),getResources().getString(R.string.preferencia_id_usuario), "-1");
            //Verificamos si la persona no esta registrado
            if(Integer.parseInt(sharedPreference.getValue().toString()) <= 0) {
                Intent intent = new Intent(this, FormularioRegistroGaleriaActivity.class);
                startActivity(intent);
            }
            else
            {
                //Si ya esta logueado se le avisa
                Toast.makeText(this,getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
            }
        }
        if(item.getTitle().equals(getString(R.string.action_cerrar_sesion))){
            //Cierra Sesion
            Logout logout = new Logout(this);
            logout.CierraSesion();
            // The current screen finishes, and NEW_TASK with CLEAR_TASK empties the back stack, so
            // Back cannot return to screens from the closed session.
            finish();
            Intent intent = new  Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }

        // Returns the superclass result even when one of the branches above started an activity.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins lines without their line breaks; "{\n\"items\":[]\n}" becomes "{\"items\":[]}", which
     * still parses as JSON. An IOException from readLine propagates to the catch in GET, and the
     * stream is closed only after the last line.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
}
