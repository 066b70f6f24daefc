package calronex.com.calronex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QuinielaActivity extends ActionBarActivity {
    SharedPreferencesHelper sharedPreferencesHelper;
    ImageButton btnFormulary, btnRegister, btnResults;
    ActionBar actionbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiniela);
        sharedPreferencesHelper = new SharedPreferencesHelper(this);
        //Se establece el icono en el actionbar y se habilita que se le puedan colocar mas elementos
        actionbar = getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(getString(R.string.title_activity_quiniela));

        //Se crean las referencias a los controles de Imagenes clickeables
        btnFormulary = (ImageButton) findViewById(R.id.btnFormulary);
        btnRegister = (ImageButton) findViewById(R.id.btnRegister);
        btnResults = (ImageButton) findViewById(R.id.btnResults);
        //evento click del boton de Registro en la Galeria
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Obtenemos desde SharedPreferences el id del usuario
                SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(
                        getResources().getString(R.string.pref_key_name_global),
                        getResources().getString(R.string.preferencia_id_usuario),
                        "-1");
                // The default "-1" is used when no id is stored. Any id of 0 or less is treated as
                // not registered and opens the registration form.
                if (Integer.parseInt(idUsuario.getValue().toString()) <= 0) {
                    startActivity(new Intent(QuinielaActivity.this, FormularioRegistroGaleriaActivity.class));

                } else {
                    //si es mayor, ya se registro anteriormente
                    Toast.makeText(QuinielaActivity.this, QuinielaActivity.this.getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
                }
            }
        });
        //evento click para boton del formulario para la quiniela
        btnFormulary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Obtenemos desde SharedPreferences el id del usuario
                SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(
                        getResources().getString(R.string.pref_key_name_global),
                        getResources().getString(R.string.preferencia_id_usuario),
                        "-1");
                // Unlike the registration button, only exactly -1 counts as unregistered here. An
                // id of 0 or any other value goes on to the server check. A stored value that is
                // not an integer makes parseInt throw.
                if (Integer.parseInt(idUsuario.getValue().toString()) != -1) {
                    //se debe de validad si se encuentra disponible la quiniela para el usuario.
                    new quinielaDisponibilidad(QuinielaActivity.this, Integer.parseInt(idUsuario.getValue().toString())).execute();
                } else {
                    Toast.makeText(QuinielaActivity.this, QuinielaActivity.this.getString(R.string.s_requiere_registro), Toast.LENGTH_LONG).show();
                }
            }
        });
        /*boton para ir hacia la plantilla de los resultados de la quiniela*/
        btnResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fres = new Intent(QuinielaActivity.this,Resultados.class);
                startActivity(fres);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Creacion de Menu

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        // A new helper is built on every menu selection. Only the registration item reads from it.
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        // Items are matched by their title against string resources, not by id. Every check runs,
        // and the method always falls through to super.
        if (item.getTitle().equals(getString(R.string.action_facebook))) {
            startActivity(new Intent(QuinielaActivity.this, Facebook_Post.class));
        }
        if (item.getTitle().equals(getString(R.string.action_twitter))) {
            startActivity(new Intent(QuinielaActivity.this, TwitterPostActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_podcast))) {
            startActivity(new Intent(QuinielaActivity.this, ProgramaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_galeria))) {
            startActivity(new Intent(QuinielaActivity.this, GaleriaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_quiniela))) {
            // Starts a new copy of this screen on top of the current one.
            startActivity(new Intent(QuinielaActivity.this, QuinielaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_agenda))) {
            startActivity(new Intent(QuinielaActivity.this, AgendaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_redes))) {
            startActivity(new Intent(QuinielaActivity.this, RedesActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_info))) {
            startActivity(new Intent(QuinielaActivity.this, About.class));
        }
        if (item.getTitle().equals(getString(R.string.action_chat))) {
            startActivity(new Intent(QuinielaActivity.this, ChatActivity.class));
        }

        if (item.getTitle().equals(getString(R.string.action_registro))) {
            //Obtenemos desde SharedPreferences el id del usuario
            SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(
                    getResources().getString(R.string.pref_key_name_global),
                    getResources().getString(R.string.preferencia_id_usuario),
                    "-1");
            if (Integer.parseInt(idUsuario.getValue().toString()) <= 0) {
                startActivity(new Intent(QuinielaActivity.this, FormularioRegistroGaleriaActivity.class));

            } else {
                //si es mayor, ya se registro anteriormente
                Toast.makeText(QuinielaActivity.this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
            }
        }

        if (item.getTitle().equals(getString(R.string.action_cerrar_sesion))) {
            Logout mLogout = new Logout(QuinielaActivity.this);
            mLogout.CierraSesion();
            // This screen is finished before the login screen starts, so Back from login does not
            // return here.
            finish();
            startActivity(new Intent(QuinielaActivity.this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        return super.onOptionsItemSelected(item);
    }
    //metodo que nos ayudara a comprobar si el usuario puede registrar la quiniela, o ya no se encuentra disponible.
    private class quinielaDisponibilidad extends AsyncTask<String, Void, Boolean> {
        Context context;
        JSONObject jsonObject;
        int idUsuario;

        /**
         * The context is used only for string lookups in onPostExecute.
         */
        public quinielaDisponibilidad(Context context, int idusr) {
            this.context = context;
            this.idUsuario = idusr;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                //comprobar en el servicio web si ya el usuario hizo la quiniela, en dado caso no ha realizado, lanzara la FormularioQuinielaActivity
                HttpGet httpget = new HttpGet("http://www.rallyapp.example/Quiniela/QuinielaDisponible?idUsuario=" + idUsuario);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);
                // Only an HTTP 200 stores a parsed body. Any other status, an IOException or a
                // body that is not a JSON object leaves jsonObject null and returns false.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    //leer los datos obtenidos desde el servicio web
                    jsonObject = new JSONObject(data);
                    return true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // A "result" of false means the quiniela is closed. If the request failed,
                // jsonObject is still null here, and the catch below shows the connection error.
                if (jsonObject.getBoolean("result")) {
                    // The id is read again from preferences instead of reusing the one that was
                    // sent. If the user logs out while the request runs, the registration message
                    // is shown.
                    SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(
                            getResources().getString(R.string.pref_key_name_global),
                            getResources().getString(R.string.preferencia_id_usuario),
                            "-1");
                    if (Integer.parseInt(idUsuario.getValue().toString()) != -1) {
                        // A "status" of true means this user already sent the quiniela. Only false
                        // opens the form.
                        if (!jsonObject.getBoolean("status")) {
                            startActivity(new Intent(QuinielaActivity.this, FormularioQuinielaActivity.class));
                        } else {
                            Toast.makeText(QuinielaActivity.this, context.getString(R.string.s_quiniela_ya_mandada), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(QuinielaActivity.this, context.getString(R.string.s_requiere_registro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(QuinielaActivity.this, context.getString(R.string.s_quiniela_no_disponible), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(QuinielaActivity.this, context.getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
