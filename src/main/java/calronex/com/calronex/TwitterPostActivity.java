/*
 * Fetches the user timeline of a fixed Twitter account in the background and lists it through a
 * Twitter_Adapter, with the same title-matched main menu as the terms screen. onCreate starts the
 * obtenerTweets AsyncTask: onPreExecute shows a non-cancelable progress dialog on the UI thread,
 * doInBackground builds a twitter4j client from a ConfigurationBuilder and stores the timeline in
 * the tweets field, and onPostExecute dismisses the dialog and binds the list. The twitter and
 * tweets fields are written by the background step and read by the UI step, in that order.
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

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterPostActivity extends ActionBarActivity {

    Twitter twitter;
    /**
     * Written on the worker thread in doInBackground; AsyncTask makes that write visible to
     * onPostExecute, where null is reported as a connection error.
     */
    ResponseList<twitter4j.Status> tweets;
    ListView listView;
    Twitter_Adapter adaptador;
    SharedPreferencesHelper sharedPreferencesHelper;
    String accessTokenTwitter;
    String accessTokenSecret;

    /**
     * Created in onPreExecute and dismissed in onPostExecute of the same task.
     */
    ProgressDialog progressDialog;
    ActionBar actionbar;

    /**
     * OAuth consumer credentials handed to the ConfigurationBuilder in doInBackground.
     */
    static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_post);
        // execute() runs onPreExecute at once on this thread, so the progress dialog is shown
        // before the action bar below is set up; the empty string argument is not read by
        // doInBackground.
        new obtenerTweets().execute("");

        actionbar = getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(getString(R.string.s_twitter));

    }


    /**
     * No progress is published and doInBackground returns null, so onPostExecute judges success by
     * whether tweets is null, not by its argument.
     */
    public class obtenerTweets extends AsyncTask<String, Boolean, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            sharedPreferencesHelper = new SharedPreferencesHelper(TwitterPostActivity.this);
            // The access token extras are read from the launching Intent into fields; the client
            // below is configured from the values given to the builder.
            accessTokenSecret = getIntent().getStringExtra("accessSecret");
            accessTokenTwitter = getIntent().getStringExtra("accessToken");
            try {

                ConfigurationBuilder cb = new ConfigurationBuilder();
                // Debug mode turns on twitter4j logging; the four OAuth values are what authorize
                // the request.
                cb.setDebugEnabled(true)
                        .setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
                        .setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET)
                        .setOAuthAccessToken("YOUR_TWITTER_ACCESS_TOKEN")
                        .setOAuthAccessTokenSecret("YOUR_TWITTER_ACCESS_TOKEN_SECRET");
                TwitterFactory tf = new TwitterFactory(cb.build());
                twitter = tf.getInstance();
                // Network call made on the worker thread; returns a page of the named account's
                // recent statuses.
                tweets = twitter.getUserTimeline("Rally_Inside");

            } catch (Exception e) {
                // On failure, tweets keeps its previous value (null on the first run), and
                // onPostExecute shows the connection error and still builds the adapter with it.
                Log.e("Rally", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Dismissed first so the dialog closes whether or not the fetch worked.
            progressDialog.dismiss();
            if (tweets == null) {
                Toast.makeText(TwitterPostActivity.this, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }
            adaptador = new Twitter_Adapter(TwitterPostActivity.this, tweets, TwitterPostActivity.this);
            // The list is looked up and bound only after the fetch, so it stays empty while the
            // dialog is showing.
            listView = (ListView) findViewById(R.id.lstViewTwitterPost);
            listView.setAdapter(adaptador);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot close the dialog before the task finishes.
            progressDialog = new ProgressDialog(TwitterPostActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.s_por_favor_espere));
            progressDialog.show();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // Same menu handling as the terms screen; this helper serves only the registration branch.
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        if (item.getTitle().equals(getString(R.string.action_facebook))) {

            Intent i = new Intent(this, Facebook_Post.class);

            startActivity(i);


        }

        // Launches this same activity class again; when a new instance is created, its onCreate
        // runs the timeline fetch again.
        if (item.getTitle().equals(getString(R.string.action_twitter))) {
            Intent i = new Intent(this, TwitterPostActivity.class);

            startActivity(i);


        }

        if (item.getTitle().equals(getString(R.string.action_podcast))) {
            Intent i = new Intent(this, ProgramaActivity.class);

            startActivity(i);
        }

        if (item.getTitle().equals(getString(R.string.action_galeria))) {
            Intent i = new Intent(this, GaleriaActivity.class);

            startActivity(i);
        }


        if (item.getTitle().equals(getString(R.string.action_quiniela))) {
            Intent i = new Intent(this, QuinielaActivity.class);

            startActivity(i);
        }

        if (item.getTitle().equals(getString(R.string.action_agenda))) {

            Intent i = new Intent(this, AgendaActivity.class);

            startActivity(i);
        }
        if (item.getTitle().equals(getString(R.string.action_redes))) {

            Intent i = new Intent(this, RedesActivity.class);

            startActivity(i);
        }

        if (item.getTitle().equals(getString(R.string.action_info))) {

            Intent i = new Intent(this, About.class);

            startActivity(i);
        }

        if (item.getTitle().equals(getString(R.string.action_chat))) {

            Intent i = new Intent(this, ChatActivity.class);

            startActivity(i);
        }

        if (item.getTitle().equals(getString(R.string.action_registro))) {


            // Same lookup as the terms screen: a String default, so a stored id of "-1" or "0"
            // leads to the form and a positive one to the toast.
            SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global),
                    getResources().getString(R.string.preferencia_id_usuario),
                    "-1");
            if (Integer.parseInt(idUsuario.getValue().toString()) <= 0) {
                Intent i = new Intent(this, FormularioRegistroGaleriaActivity.class);
                startActivity(i);
            } else {
                Toast.makeText(this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
            }
        }

        // Closes the session, finishes this screen and restarts login on a cleared task so Back
        // cannot return here.
        if (item.getTitle().equals(getString(R.string.action_cerrar_sesion))) {

            new Logout(this).CierraSesion();
            this.finish();
            startActivity(new Intent(this, LoginActivty.class).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }


        // The superclass supplies the return value even when a branch above has handled the item.
        return super.onOptionsItemSelected(item);
    }

}
