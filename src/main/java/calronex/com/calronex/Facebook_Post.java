/*
 * Loads the posts of one Facebook page through the Graph API and shows them in a ListView through
 * Post_List_Adapter. It also serves an options menu that opens the app's other screens. The first
 * request's callback turns each post into an ObjPostFacebook in postLista and attaches the
 * adapter. It then sends one more request per post that has an image URL, asking for that post's
 * full_picture. Those later callbacks write into postLista by index and refresh the adapter, so
 * postLista and adapter are shared by every callback.
 */
package calronex.com.calronex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Facebook_Post extends ActionBarActivity {

    ListView listaFacebook;
    /**
     * Filled only by the first Graph callback; the picture callbacks later update entries in place
     * by index, so the list must not be reordered or trimmed once those requests are sent.
     */
    ArrayList<ObjPostFacebook> postLista=new ArrayList<>();
    /**
     * Read from the starting Intent's "accessSecret" and "accessToken" extras; getStringExtra
     * gives null when an extra is absent.
     */
    String accessTokenSecret,accessTokenTwitter;
    /**
     * Stays null until the posts response has been handled, which is why the picture callbacks
     * check it before notifying.
     */
    Post_List_Adapter adapter;
    ActionBar actionbar;
    SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook__post);
        // Runs before the Graph request below is built from AccessToken.getCurrentAccessToken().
        FacebookSdk.sdkInitialize(this);
        listaFacebook=(ListView)findViewById(R.id.lstViewFacebookPost);
        sharedPreferencesHelper=new SharedPreferencesHelper(this);
        accessTokenSecret=this.getIntent().getStringExtra("accessSecret");
        accessTokenTwitter=this.getIntent().getStringExtra("accessToken");

        actionbar=getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(getString(R.string.action_facebook));

        // Asks for the posts edge of the page node in the path, using the current access token;
        // the null parameters leave the returned fields to the Graph API's defaults.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "282512755156372/posts",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        JSONObject jsonObject = response.getJSONObject();

                        // A null response body or a missing "data" array lands in the outer catch,
                        // which sets no adapter and shows the connection error.
                        try {
                            JSONArray arreglo = jsonObject.getJSONArray("data");
                            ObjPostFacebook post;

                            for (int i = 0; i < arreglo.length(); i++) {
                                JSONObject post1 = arreglo.getJSONObject(i);

                                // Each post is parsed in its own try, so one bad post is logged
                                // and skipped while the rest still load. For example, a post
                                // without "message" makes getString throw, and it never enters
                                // postLista.
                                try {
                                    // A post with "picture" uses the four-argument constructor
                                    // (message, picture, link, id). Otherwise the link comes from
                                    // the first entry of the post's "actions" array.
                                    if(post1.has("picture")){
                                        post=new ObjPostFacebook(
                                                post1.getString("message"),
                                                post1.getString("picture"),
                                                post1.getString("link"),
                                                post1.getString("id")
                                        );
                                    }else{
                                        post=new ObjPostFacebook(
                                                post1.getString("message"),
                                                post1.getJSONArray("actions").getJSONObject(0).getString("link"),
                                                post1.getString("id")
                                        );
                                    }

                                    postLista.add(post);
                                }catch (Exception e){
                                    Log.e("RallyError",e.getMessage());
                                }
                            }

                            // Request the full-size picture for every post that has an image
                            for(int i=0;i<postLista.size();i++){
                                // The index is copied into a final local so the anonymous callback
                                // can capture it; each callback then updates only its own entry.
                                final int position=i;
                                // Only posts whose getUrlImagen() is not null get a second
                                // request.
                                if (postLista.get(position).getUrlImagen() != null) {
                                    GraphRequest request2 = new GraphRequest(
                                            AccessToken.getCurrentAccessToken(),
                                            "/"+postLista.get(i).getId(),
                                            null,
                                            HttpMethod.GET,
                                            new GraphRequest.Callback() {

                                                public void onCompleted(GraphResponse response) {
                                                    JSONObject pictureJson = response.getJSONObject();
                                                    try {
                                                        // A missing field or a null response body throws
                                                        // here, and the entry keeps the URL it already had.
                                                        String url = pictureJson.getString("full_picture");
                                                        // Arrives asynchronously, usually after the adapter
                                                        // below has been attached, so the list is redrawn
                                                        // with the new URL.
                                                        postLista.get(position).setUrlImagen(url);
                                                        if (adapter != null) adapter.notifyDataSetChanged();
                                                    } catch (Exception e) {
                                                        Log.e("Tag", e.getMessage());
                                                    }
                                                }
                                            });

                                    Bundle parameters = new Bundle();
                                    parameters.putString("fields", "full_picture");
                                    request2.setParameters(parameters);
                                    request2.executeAsync();
                                }
                            }

                            // Built after every picture request has been queued, so the list first
                            // shows the original URLs and switches to full pictures as their
                            // responses arrive.
                            adapter=new Post_List_Adapter(Facebook_Post.this,postLista,Facebook_Post.this);
                            listaFacebook.setAdapter(adapter);

                        } catch (Exception e) {
                            Log.e("Tag", e.getMessage());
                            // Shown only when the whole posts response fails; a failure on a
                            // single post is only logged.
                            Toast.makeText(Facebook_Post.this, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        // onCreate returns at once, and the list stays empty until this callback runs.
        request.executeAsync();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        sharedPreferencesHelper=new SharedPreferencesHelper(this);

        // Items are matched by their title text against string resources, not by id. The checks
        // are separate ifs, so every branch whose title matches runs.
        if(item.getTitle().equals(getString(R.string.action_facebook))){
            // Choosing Facebook here starts another instance of this same activity on top of the
            // stack.
            final Intent intent=new Intent(this,Facebook_Post.class);
            startActivity(intent);
        }

        if(item.getTitle().equals(getString(R.string.action_twitter))){
            final Intent intent= new Intent(this,TwitterPostActivity.class);
            startActivity(intent);

        }

        if(item.getTitle().equals(getString(R.string.action_podcast))){
            final Intent intent= new Intent(this,ProgramaActivity.class);
            startActivity(intent);

        }

        if(item.getTitle().equals(getString(R.string.action_galeria))){
            final Intent intent= new Intent(this,GaleriaActivity.class);
            startActivity(intent);

        }

        if(item.getTitle().equals(getString(R.string.action_quiniela))){
            final Intent intent= new Intent(this,QuinielaActivity.class);
            startActivity(intent);

        }

        if(item.getTitle().equals(getString(R.string.action_agenda))){
            final Intent intent= new Intent(this,AgendaActivity.class);
            startActivity(intent);

        }

        if(item.getTitle().equals(getString(R.string.action_redes))){
            final Intent intent= new Intent(this,RedesActivity.class);
            startActivity(intent);

        }

        if(item.getTitle().equals(getString(R.string.action_info))){
            final Intent intent= new Intent(this,About.class);
            startActivity(intent);

        }

        if(item.getTitle().equals(getString(R.string.action_chat))){
            final Intent intent= new Intent(this,ChatActivity.class);
            startActivity(intent);

        }

        if(item.getTitle().equals(getString(R.string.action_registro))){
            // Reads the stored user id from the app's named preferences, falling back to "-1" when
            // nothing is saved.
            SharedPreferencesHelper.SharedPreference registro1=sharedPreferencesHelper.getSharedPreference(
                    getResources().getString(R.string.pref_key_name_global), //Name
                    getResources().getString(R.string.preferencia_id_usuario), //Key
                    "-1" );

            // The value must be an integer string, or parseInt throws. With the default "-1", -1
            // <= 0 opens the registration form; a stored "17" shows the already-registered toast
            // instead.
            if(Integer.parseInt(registro1.getValue().toString())<=0){
                final Intent intent=new Intent(this,FormularioRegistroGaleriaActivity.class);
                startActivity(intent);
            }else{
                Toast.makeText(this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();

            }
        }

        if(item.getTitle().equals(getString(R.string.action_cerrar_sesion))){
            // Logout runs before this activity finishes and the login screen starts.
            Logout logout=new Logout(this);
            logout.CierraSesion();

            finish();

            // NEW_TASK together with CLEAR_TASK drops the whole back stack, so pressing Back on
            // the login screen cannot return to the app's screens.
            startActivity(new Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        // The superclass result is returned even when one of the branches above has handled the
        // item.
        return super.onOptionsItemSelected(item);
    }
}
