/*
 * Serves as the results menu for the quiniela: three image buttons each launch a separate results
 * screen, Resultados_Rally, ResultadosIndividual and ResultadosEquipo, with no data passed along.
 * onCreate styles the support action bar and wires the buttons; after that all work happens in
 * click handlers. The overflow menu repeats the app-wide navigation, reading the stored user id
 * only for the registration entry and clearing the session on logout before returning to login.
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

public class Resultados extends ActionBarActivity {
    /**
     * Created in onCreate and replaced in onOptionsItemSelected; its only reader is the
     * registration branch of the menu.
     */
    SharedPreferencesHelper sharedPreferencesHelper;
    ImageButton btnResRally,btnResIndividual,btnResEquipo;
    ActionBar actionbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultados);
        sharedPreferencesHelper = new SharedPreferencesHelper(this);
        //Se establece el icono en el actionbar y se habilita que se le puedan colocar mas elementos
        actionbar = getSupportActionBar();
        // Same action bar styling as the other sections: icon, home and title shown, black
        // background, and the quiniela-results title.
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(getString(R.string.s_resultados_quinielas));

        btnResRally = (ImageButton) findViewById(R.id.btnResRally);
        btnResIndividual = (ImageButton) findViewById(R.id.btnResIndividual);
        btnResEquipo = (ImageButton) findViewById(R.id.btnResEquipo);

        //eventos para estos botones
        btnResRally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These explicit intents carry no extras, so each results screen receives nothing
                // from this one.
                Intent fq = new Intent(Resultados.this, Resultados_Rally.class);
                startActivity(fq);
            }
        });
        btnResIndividual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fq = new Intent(Resultados.this, ResultadosIndividual.class);
                startActivity(fq);
            }
        });
        btnResEquipo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fq = new Intent(Resultados.this, ResultadosEquipo.class);
                startActivity(fq);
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
     * Titles are compared for equality against string resources; the checks are independent ifs,
     * so each runs regardless of earlier matches, and the superclass result is always returned.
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
            startActivity(new Intent(Resultados.this, Facebook_Post.class));
        }
        if (item.getTitle().equals(getString(R.string.action_twitter))) {
            startActivity(new Intent(Resultados.this, TwitterPostActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_podcast))) {
            startActivity(new Intent(Resultados.this, ProgramaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_galeria))) {
            startActivity(new Intent(Resultados.this, GaleriaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_quiniela))) {
            // This opens QuinielaActivity, whose quiniela form is reached only after its own web
            // availability check.
            startActivity(new Intent(Resultados.this, QuinielaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_agenda))) {
            startActivity(new Intent(Resultados.this, AgendaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_redes))) {
            startActivity(new Intent(Resultados.this, RedesActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_info))) {
            startActivity(new Intent(Resultados.this, About.class));
        }
        if (item.getTitle().equals(getString(R.string.action_chat))) {
            startActivity(new Intent(Resultados.this, ChatActivity.class));
        }

        if (item.getTitle().equals(getString(R.string.action_registro))) {
            //Obtenemos desde SharedPreferences el id del usuario
            SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(
                    getResources().getString(R.string.pref_key_name_global),
                    getResources().getString(R.string.preferencia_id_usuario),
                    "-1");
            // The lookup default "-1" stands for no stored id, and the test is zero or less: "-1"
            // opens the registration form, while "12" shows the already-registered toast.
            if (Integer.parseInt(idUsuario.getValue().toString()) <= 0) {
                startActivity(new Intent(Resultados.this, FormularioRegistroGaleriaActivity.class));

            } else {
                //si es mayor, ya se registro anteriormente
                Toast.makeText(Resultados.this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
            }
        }

        if (item.getTitle().equals(getString(R.string.action_cerrar_sesion))) {
            Logout mLogout = new Logout(Resultados.this);
            // CierraSesion runs first with this activity as context, then finish closes this
            // screen.
            mLogout.CierraSesion();
            finish();
            // CLEAR_TASK only takes effect with NEW_TASK; together they replace the whole task
            // with the login screen, leaving nothing for Back to return to.
            startActivity(new Intent(Resultados.this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        return super.onOptionsItemSelected(item);
    }
}
