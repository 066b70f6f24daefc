/*
 * Shows the activity_policy layout under a styled action bar titled with the s_privacidad string,
 * and offers the shared main menu. onOptionsItemSelected sends each menu item to its screen by
 * matching titles. It checks the stored user id before it opens the registration form. On logout
 * it clears the session and starts the login screen in a fresh task.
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

public class Policy extends ActionBarActivity {

    SharedPreferencesHelper sharedPreferencesHelper;
    ActionBar actionbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        sharedPreferencesHelper=new SharedPreferencesHelper(this);
        // getSupportActionBar returns null when the theme provides no action bar, so the calls
        // below depend on a theme that has one.
        actionbar = getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(getString(R.string.s_privacidad));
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

        // Items are matched by visible title against string resources, not by id, so a menu title
        // and its string must stay identical. Each check is a separate if, and a title that
        // matches none falls through to super.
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

            // The id is read from the global preference file with default "-1", so a user who
            // never registered parses to -1 and gets the form, while a stored 12 shows the
            // already-registered toast. A non-numeric stored value makes parseInt throw.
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
            // The session is cleared before the login screen starts. NEW_TASK with CLEAR_TASK
            // removes every activity in the task, so Back cannot return to a screen from the old
            // session.
            new Logout(this).CierraSesion();
            finish();
            startActivity(new Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        return super.onOptionsItemSelected(item);
    }
}
