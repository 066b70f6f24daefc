/*
 * Shows the terms-and-conditions layout under a black action bar and offers the app's main menu.
 * Menu choices are matched by their title text against string resources; a match opens another
 * screen, checks whether the user is registered, or logs out.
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
import android.widget.Toast;

public class Terms extends ActionBarActivity {


    ActionBar actionbar;
    SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        actionbar = getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(getString(R.string.s_terminos_condiciones));

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // A fresh helper is made on every selection; only the registration branch reads from it.
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        // Matching uses titles, not item ids, so it depends on the menu titles equalling these
        // strings in the current locale; the checks are separate ifs, each tested in turn.
        if (item.getTitle().equals(getString(R.string.action_facebook))) {

            Intent i = new Intent(this, Facebook_Post.class);

            startActivity(i);


        }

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

            // The String default "-1" makes getSharedPreference read with getString, so the id has
            // to be stored as a string in the global preference file.
            SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global),
                    getResources().getString(R.string.preferencia_id_usuario),
                    "-1");
            // Example: a stored "-1" or "0", or no stored id at all, opens the registration form;
            // "12" shows the already-registered message.
            if (Integer.parseInt(idUsuario.getValue().toString()) <= 0) {
                Intent i = new Intent(this, FormularioRegistroGaleriaActivity.class);
                startActivity(i);
            } else {
                Toast.makeText(this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
            }
        }

        if (item.getTitle().equals(getString(R.string.action_cerrar_sesion))) {

            // The session is closed before the login screen starts; NEW_TASK plus CLEAR_TASK
            // empties the back stack so Back cannot return to this screen or the ones beneath it.
            new Logout(this).CierraSesion();
            this.finish();
            startActivity(new Intent(this, LoginActivty.class).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }



        // The superclass decides the return value even after a branch above has handled the item.
        return super.onOptionsItemSelected(item);
    }


}
