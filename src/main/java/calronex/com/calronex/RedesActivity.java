/*
 * Presents a social-network hub: three image buttons open the Facebook, Twitter and YouTube
 * posting screens, and the shared overflow menu navigates to the app's other sections. onCreate
 * loads the layout, styles the support action bar and wires the buttons. Only the Facebook button
 * checks state first, requiring a current SDK access token. The menu handler reads the stored user
 * id through the preferences helper to choose between the registration form and an
 * already-registered message, and its logout entry clears the session before restarting at the
 * login screen.
 */
package calronex.com.calronex;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.AccessToken;

public class RedesActivity extends ActionBarActivity {
    /**
     * Reassigned on every menu selection; the menu's registration branch uses it to read the
     * stored user id, defaulting to "-1".
     */
    SharedPreferencesHelper sharedPreferencesHelper;
    ImageButton btnFacebook,btnTwitter,btnYoutube;
    ActionBar actionbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redes);
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        // The action bar gets the app icon, home and title display, a solid black background
        // parsed from the hex string, and the social-networks title from resources.
        actionbar = getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(getString(R.string.s_redes_sociales));

        btnFacebook=(ImageButton)findViewById(R.id.btnFacebook);
        btnTwitter=(ImageButton)findViewById(R.id.btnTwitter);
        btnYoutube=(ImageButton)findViewById(R.id.btnYoutube);

        //eventos clicks para redes sociales
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //validar si se encuentra iniciada la sesion en Facebook:
                AccessToken ac =AccessToken.getCurrentAccessToken();
                // The Facebook SDK returns null when no login is active, so the posting screen
                // opens only with a token; otherwise a short toast asks the user to connect.
                if(ac!=null){
                    startActivity(new Intent(RedesActivity.this, Facebook_Post.class));
                }else{
                    Toast.makeText(RedesActivity.this, RedesActivity.this.getString(R.string.s_facebook_requiere_conexion), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Twitter and YouTube open their screens directly, with no login check and no intent
        // extras.
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RedesActivity.this, TwitterPostActivity.class));
            }
        });
        btnYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RedesActivity.this, YoutubePostActivity.class));
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each item is matched by comparing its title with a string resource, so the titles in
     * menu_main must equal those strings. The checks are separate ifs, each evaluated regardless
     * of earlier matches, and every path ends by returning the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Creacion de Menu

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        // Rebuilt on every menu selection. Only the registration entry reads it.
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        if (item.getTitle().equals(getString(R.string.action_facebook))) {
            startActivity(new Intent(RedesActivity.this, Facebook_Post.class));
        }
        if (item.getTitle().equals(getString(R.string.action_twitter))) {
            startActivity(new Intent(RedesActivity.this, TwitterPostActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_podcast))) {
            startActivity(new Intent(RedesActivity.this, ProgramaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_galeria))) {
            startActivity(new Intent(RedesActivity.this, GaleriaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_quiniela))) {
            startActivity(new Intent(RedesActivity.this, QuinielaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_agenda))) {
            startActivity(new Intent(RedesActivity.this, AgendaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_redes))) {
            startActivity(new Intent(RedesActivity.this, RedesActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_info))) {
            startActivity(new Intent(RedesActivity.this, About.class));
        }
        if (item.getTitle().equals(getString(R.string.action_chat))) {
            startActivity(new Intent(RedesActivity.this, ChatActivity.class));
        }

        if (item.getTitle().equals(getString(R.string.action_registro))) {
            //Obtenemos desde SharedPreferences el id del usuario
            SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(
                    getResources().getString(R.string.pref_key_name_global),
                    getResources().getString(R.string.preferencia_id_usuario),
                    "-1");
            // A missing id yields the default "-1", and any value of zero or less counts as
            // unregistered: a stored "-1" or "0" opens the registration form, while "57" shows the
            // already-registered toast. The stored value must be an integer string for parseInt.
            if (Integer.parseInt(idUsuario.getValue().toString()) <= 0) {
                startActivity(new Intent(RedesActivity.this, FormularioRegistroGaleriaActivity.class));

            } else {
                //si es mayor, ya se registro anteriormente
                Toast.makeText(RedesActivity.this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
            }
        }

        if (item.getTitle().equals(getString(R.string.action_cerrar_sesion))) {
            Logout mLogout = new Logout(RedesActivity.this);
            mLogout.CierraSesion();
            finish();
            // NEW_TASK together with CLEAR_TASK empties the current task before the login screen
            // starts, so Back cannot return to this or any earlier screen after logout.
            startActivity(new Intent(RedesActivity.this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        return super.onOptionsItemSelected(item);
    }
}
