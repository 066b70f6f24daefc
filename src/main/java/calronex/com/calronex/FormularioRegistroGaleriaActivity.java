/*
 * Runs a screen that either registers a new user or signs in an existing one, using form-encoded
 * POST requests whose JSON replies are read on the UI thread. For registration, validaFormulario
 * checks the form, then registrarUsuario posts the fields; on a "true" result it saves the
 * returned user id and flags to shared preferences and closes the screen. Sign-in posts only an
 * email through ingresarUsuario; on success the shared alertDialog asks for a code, which
 * validarCodigo posts and, on success, turns into saved preferences before leaving the screen. The
 * country comes from a list fetched by obtenerPaises and is kept in the pais field, which
 * validaFormulario requires before any registration request is sent. Each task fills parallel key
 * and value lists in onPreExecute, sends them in doInBackground and reads the stored jsonObject in
 * onPostExecute.
 */
package calronex.com.calronex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import calronex.com.calronex.Objetos.Pais;
import calronex.com.calronex.Objetos.UsuarioApp;

/**
 * The inner AsyncTask classes are non-static, so their onPostExecute methods read this activity's
 * views and write its fields (pais, lstPais, progressDialog) directly on the UI thread.
 */
public class FormularioRegistroGaleriaActivity extends ActionBarActivity{

    ActionBar actionbar;
    Button btnGuardar, btnIniciar, btnPais;
    EditText edtNombre, edtApellido, edtConfirmaCorreo, edtCorreo, edtNickname, edtCorreoIniciar;
    RadioButton rbFan, rbFotografo, rb1218, rb1835, rb35;
    /**
     * Created and shown by registrarUsuario.onPreExecute and dismissed in its onPostExecute;
     * ingresarUsuario declares its own field with the same name, which hides this one inside that
     * task.
     */
    ProgressDialog progressDialog;
    SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Replaced by a new list on every country load; the dialog's click listener indexes into
     * whichever list is current when the user picks an entry.
     */
    ArrayList<Pais> lstPais = new ArrayList<Pais>();
    CheckBox checkTerminos;
    TextView txtTipoUsuario, lnkTerms, lnkPolicy;
    /**
     * One builder created in onCreate and reused after every successful sign-in request, with its
     * title, message, view and buttons set again before each show().
     */
    AlertDialog.Builder alertDialog;

    Pais pais;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_registro_galeria);

        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        SharedPreferencesHelper.SharedPreference nombre = sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global), getResources().getString(R.string.preferencia_nombre), "");

        alertDialog= new AlertDialog.Builder(FormularioRegistroGaleriaActivity.this);
        actionbar = getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(" ");

        btnGuardar = (Button)findViewById(R.id.btnFormularioRegistrar);

        edtNombre = (EditText)findViewById(R.id.edtNombre);
        edtApellido = (EditText)findViewById(R.id.edtApellido);
        edtConfirmaCorreo = (EditText)findViewById(R.id.edtConfirmaCorreo);
        edtCorreo = (EditText)findViewById(R.id.edtCorreo);
        edtNickname = (EditText)findViewById(R.id.edtNombreUsuario);
        edtCorreoIniciar = (EditText)findViewById(R.id.edtCorreoInicio);

        rbFan = (RadioButton)findViewById(R.id.rbFan);
        rbFotografo = (RadioButton)findViewById(R.id.rbFotografo);

        rb1218 = (RadioButton)findViewById(R.id.rb1218);
        rb1835 = (RadioButton)findViewById(R.id.rb1835);
        rb35 = (RadioButton)findViewById(R.id.rb35);

        btnPais = (Button)findViewById(R.id.btnSeleccionaPais);
        btnIniciar = (Button)findViewById(R.id.btnFormularioIniciar);
        checkTerminos = (CheckBox)findViewById(R.id.checkbox_terminos);

        txtTipoUsuario = (TextView)findViewById(R.id.txtTipoUsuario);
        lnkTerms = (TextView)findViewById(R.id.lnkTerms);
        lnkPolicy = (TextView)findViewById(R.id.lnkPolicy);

        // getValue() is turned into text with toString(); with the empty default the field simply
        // shows nothing.
        edtNombre.setText(nombre.getValue().toString());

        lnkTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FormularioRegistroGaleriaActivity.this, Terms.class));
            }
        });

        lnkPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FormularioRegistroGaleriaActivity.this, Policy.class));
            }
        });

        // Registration runs only after validaFormulario passes; the UsuarioApp built from the form
        // is handed to registrarUsuario, which does the network call off the UI thread.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validaFormulario()) {

                    UsuarioApp usuario = new UsuarioApp();
                    usuario.setNombre(edtNombre.getText().toString());
                    usuario.setApellido(edtApellido.getText().toString());
                    usuario.setCorreo(edtCorreo.getText().toString());
                    // pais is non-null here because validaFormulario returns true only when a
                    // country has been chosen.
                    usuario.setPais(pais.getId());
                    usuario.setNickname(edtNickname.getText().toString());

                    //Tipo
                    if(rbFan.isChecked()){
                        usuario.setTipo(1);
                    }else if(rbFotografo.isChecked()){
                        usuario.setTipo(2);
                    }

                    //Edad
                    if(rb1218.isChecked()){
                        usuario.setEdad("12-18");
                    }else if(rb1835.isChecked()){
                        usuario.setEdad("18-35");
                    }else if(rb35.isChecked()){
                        usuario.setEdad("+35");
                    }

                    // execute() runs onPreExecute right away on this thread, so the spinner and
                    // parameter lists are ready before the background POST starts.
                    new registrarUsuario(usuario, FormularioRegistroGaleriaActivity.this).execute();
                }
            }
        });

        // Only rbFan is watched: becoming checked shows the fan description, and becoming
        // unchecked shows the photographer description, whichever other button caused it.
        rbFan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    txtTipoUsuario.setText(getString(R.string.descripcion_rally_fan));
                }else{
                    txtTipoUsuario.setText(getString(R.string.descripcion_rally_fotografo));
                }
            }
        });

        btnPais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can run only once, so each tap creates a new obtenerPaises
                // and the country list is fetched again every time.
                try {
                    new obtenerPaises().execute();
                }catch (Exception e){

                }
            }
        });

        // Sign-in sends just the email from edtCorreoIniciar, and only while the terms checkbox is
        // ticked; otherwise a toast is shown and nothing is sent.
        btnIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkTerminos.isChecked()){
                    UsuarioApp usuario = new UsuarioApp();
                    usuario.setCorreo(edtCorreoIniciar.getText().toString());

                    new ingresarUsuario(usuario, FormularioRegistroGaleriaActivity.this).execute();
                }else{
                    Toast.makeText(FormularioRegistroGaleriaActivity.this, "Debes aceptar los terminos y condiciones para registrarte", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The shared main menu is used here too, so this screen offers the same navigation entries
        // as the rest of the app.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Rebuilt on every selection; only the registro branch below reads from it.
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        // Items are matched by their visible title text, not by id, so each title in menu_main
        // must equal the matching string resource; every branch is a separate if and all of them
        // fall through to the super call at the end.
        if(item.getTitle().equals(getString(R.string.action_facebook)))
        {
            Intent intent = new Intent(this, Facebook_Post.class);
            startActivity(intent);
        }

        if(item.getTitle().equals(getString(R.string.action_twitter)))
        {
            Intent intent = new Intent(this, TwitterPostActivity.class);
            startActivity(intent);
        }

        if(item.getTitle().equals(getString(R.string.action_podcast)))
        {
            Intent intent = new Intent(this, ProgramaActivity.class);
            startActivity(intent);
        }

        if(item.getTitle().equals(getString(R.string.action_galeria)))
        {
            Intent intent = new Intent(this, GaleriaActivity.class);
            startActivity(intent);
        }

        if(item.getTitle().equals(getString(R.string.action_quiniela)))
        {
            Intent intent = new Intent(this, QuinielaActivity.class);
            startActivity(intent);
        }

        if(item.getTitle().equals(getString(R.string.action_agenda)))
        {
            Intent intent = new Intent(this, AgendaActivity.class);
            startActivity(intent);
        }

        if(item.getTitle().equals(getString(R.string.action_redes)))
        {
            Intent intent = new Intent(this, RedesActivity.class);
            startActivity(intent);
        }

        if(item.getTitle().equals(getString(R.string.action_info)))
        {
            Intent intent = new Intent(this, About.class);
            startActivity(intent);
        }

        if(item.getTitle().equals(getString(R.string.action_chat)))
        {
            Intent intent = new Intent(this, ChatActivity.class);
            startActivity(intent);
        }

        // The stored user id defaults to "-1"; any value <= 0 counts as not registered and opens
        // this form again, while a positive id shows the already-registered toast.
        // Integer.parseInt throws if the stored text is not numeric.
        if(item.getTitle().equals(getString(R.string.action_registro)))
        {
            SharedPreferencesHelper.SharedPreference id_usuario = sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global), getResources().getString(R.string.preferencia_id_usuario), "-1");

            if(Integer.parseInt(id_usuario.getValue().toString()) <= 0) {
                Intent intent = new Intent(this, FormularioRegistroGaleriaActivity.class);
                startActivity(intent);
            }else{
                Toast.makeText(this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
            }
        }

        // The session is cleared before finishing, and NEW_TASK with CLEAR_TASK empties the back
        // stack so Back on the login screen does not return here.
        if(item.getTitle().equals(getString(R.string.action_cerrar_sesion)))
        {
            new Logout(this).CierraSesion();
            finish();
            startActivity(new Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }


        return super.onOptionsItemSelected(item);
    }

    public boolean validaFormulario(){
        boolean valido = false;
        try{
            if(!edtNombre.getText().toString().equals("") && !edtCorreo.getText().toString().equals("") && pais != null){
                if(edtCorreo.getText().toString().equals(edtConfirmaCorreo.getText().toString())){
                    valido = true;
                }else{
                    Toast.makeText(this, getString(R.string.s_correos_no_coinciden),Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, getString(R.string.s_llena_campos_requeridos),Toast.LENGTH_SHORT).show();
            }

        }catch (Exception ex){
            // Any exception is only printed, so the method returns the initial false.
            ex.printStackTrace();
        }
        return valido;
    }

    /**
     * Posts the registration form and handles the JSON reply; the request body comes from two
     * parallel lists filled in onPreExecute and joined by index in doInBackground.
     */
    private class registrarUsuario extends AsyncTask<Void, Void, Void> {

        /**
         * parametersKeys.get(i) pairs with parametersValues.get(i), so both lists must be appended
         * in the same order and to the same length.
         */
        ArrayList<String> parametersKeys = new ArrayList<String>();
        ArrayList<String> parametersValues = new ArrayList<String>();

        UsuarioApp usuario;
        Context context;
        String apiCallUrl;
        JSONObject jsonObject;


        /**
         * Only stores its inputs; the parameter lists are filled later in onPreExecute, which runs
         * on the UI thread.
         */
        public registrarUsuario(UsuarioApp usuario, Context context) {
            this.usuario = usuario;
            this.context = context;
            this.apiCallUrl = "https://www.demo-service.example/Usuario/RegistraUsuario";
        }

        /**
         * Every failure here, network or a body that is not JSON, is caught and leaves jsonObject
         * null; onPostExecute then throws on it and shows the connection-error toast. The HTTP
         * status is not checked, so any reply body that parses as JSON is accepted.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = apiCallUrl;
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (int i = 0; i < parametersKeys.size(); i++) {
                    pairs.add(new BasicNameValuePair(parametersKeys.get(i), parametersValues.get(i)));
                }
                // UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
                // body, escaping each key and value.
                post.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = client.execute(post);
                String responseText = EntityUtils.toString(response.getEntity());

                jsonObject = new JSONObject(responseText);

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                // Dismissed before the reply is read, so the spinner closes on both the success
                // and the error path.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // result is compared as text, so the reply must carry "true" under that key; any
                // other value takes the else branch and shows msg.
                if (jsonObject.getString("result").equals("true")) {
                    // The helper is built from the task's context; the user id is saved as a
                    // STRING preference from getInt, which is the form onOptionsItemSelected later
                    // reads back with Integer.parseInt.
                    SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);

                    //Id usuario
                    sharedPreferencesHelper.saveSharedPreference(sharedPreferencesHelper.newSharedPreference(SharedPreferencesHelper.Type.STRING, getResources().getString(R.string.preferencia_id_usuario), jsonObject.getInt("idusuario")), getResources().getString(R.string.pref_key_name_global));
                    //Numero de descargas
                    sharedPreferencesHelper.saveSharedPreference(sharedPreferencesHelper.newSharedPreference(SharedPreferencesHelper.Type.INTEGER, getString(R.string.preferencia_descargas), 10), getString(R.string.pref_key_name_global));
                    // Besides the id and the download count of 10 stored just above, the
                    // preferencia_registro_galeria entry is set to true in the same global file.
                    sharedPreferencesHelper.saveSharedPreference(sharedPreferencesHelper.newSharedPreference(SharedPreferencesHelper.Type.STRING, getResources().getString(R.string.preferencia_registro_galeria), true), getResources().getString(R.string.pref_key_name_global));

                    // Mandamos un Toast para avisar de que el registro se completo correctamente //
                    Toast.makeText(context, getString(R.string.s_registrado_correctamente), Toast.LENGTH_SHORT).show();

                    // This is the enclosing activity's onBackPressed, so a successful registration
                    // closes the form and returns to the previous screen.
                    onBackPressed();
                } else {
                    // On a non-true result, the server's msg text is shown unchanged.
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(context, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground; the non-cancelable spinner is stored in
            // the activity's field, where onPostExecute finds it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.s_por_favor_espere));
            progressDialog.setTitle(getString(R.string.s_cargando));
            progressDialog.show();

            // Eight keys here match the eight values below by position; plataforma is always sent
            // as "Android".
            parametersKeys.add("nombre");
            parametersKeys.add("apellido");
            parametersKeys.add("correo");
            parametersKeys.add("tipoUsuario");
            parametersKeys.add("pais");
            parametersKeys.add("edad");
            parametersKeys.add("nickname");
            parametersKeys.add("plataforma");

            parametersValues.add(usuario.getNombre());
            parametersValues.add(usuario.getApellido());
            parametersValues.add(usuario.getCorreo());
            // The "" + prefix turns the type and the country id into strings for the form pairs.
            parametersValues.add("" + usuario.getTipo());
            parametersValues.add("" + usuario.getPais());
            parametersValues.add(usuario.getEdad());
            parametersValues.add(usuario.getNickname());
            parametersValues.add("Android");

        }
    }

    /**
     * Fetches the country list with a GET request, then builds a single-choice dialog; the loaded
     * countries go to lstPais and the chosen one to pais.
     */
    private class obtenerPaises extends AsyncTask<String, Void, Boolean> {

        JSONObject jsonObject;

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                HttpGet httpget = new HttpGet("http://www.demo-service.example/Usuario/ObtenerPaises");
                HttpClient httpclient = new DefaultHttpClient();

                HttpResponse response = httpclient.execute(httpget);

                int status = response.getStatusLine().getStatusCode();

                // Only status 200 parses the body and returns true; any other status, or an IO or
                // JSON failure, returns false and leaves jsonObject null.
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);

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
                // A new list on each load, so repeated taps do not add the same countries twice.
                lstPais = new ArrayList<Pais>();
                // Each entry in the paises array must have an int IdPais and a string Nombre; one
                // missing key aborts the whole dialog through the catch.
                for(int i = 0; i < jsonObject.getJSONArray("paises").length(); i++){
                    JSONObject pais = jsonObject.getJSONArray("paises").getJSONObject(i);
                    Pais objPais = new Pais();
                    objPais.setId(pais.getInt("IdPais"));
                    objPais.setNombre(pais.getString("Nombre"));

                    lstPais.add(objPais);
                }

                AlertDialog.Builder adb = new AlertDialog.Builder(FormularioRegistroGaleriaActivity.this);
                // items[i] holds the name of lstPais.get(i), so the dialog's which index maps
                // straight back to the matching Pais object.
                CharSequence[] items = new CharSequence[lstPais.size()];

                for(int i = 0; i < lstPais.size(); i++){
                    items[i] = lstPais.get(i).getNombre();
                }

                // Checked item -1 means nothing is preselected; picking an entry sets the button
                // label, stores that Pais in the activity's pais field and closes the dialog.
                adb.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            btnPais.setText(lstPais.get(which).getNombre());
                            pais = lstPais.get(which);
                            dialog.dismiss();
                        }catch (Exception e){

                        }
                    }

                });

                // Cancel only closes the dialog, so pais and the button label keep any earlier
                // choice.
                adb.setNegativeButton(getString(R.string.s_cancelar), null);
                adb.setTitle(getString(R.string.s_selecciona_pais));
                adb.show();

            }catch (Exception e){
                Log.e("RallyError", e.getMessage());
                Toast.makeText(FormularioRegistroGaleriaActivity.this, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the sign-in email; on success it reuses the activity's alertDialog to ask for the code
     * and passes that code to validarCodigo.
     */
    private class ingresarUsuario extends AsyncTask<Void, Void, Void> {

        /**
         * Hides the activity's progressDialog field, so this task's spinner is separate from the
         * one registrarUsuario uses.
         */
        ProgressDialog progressDialog;
        ArrayList<String> parametersKeys = new ArrayList<String>();
        ArrayList<String> parametersValues = new ArrayList<String>();

        UsuarioApp usuario;
        Context context;
        String apiCallUrl;
        JSONObject jsonObject;


        public ingresarUsuario(UsuarioApp usuario, Context context) {
            this.usuario = usuario;
            this.context = context;
            this.apiCallUrl = "https://www.demo-service.example/Usuario/IngresaUsuario";
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = apiCallUrl;
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (int i = 0; i < parametersKeys.size(); i++) {
                    pairs.add(new BasicNameValuePair(parametersKeys.get(i), parametersValues.get(i)));
                }
                post.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = client.execute(post);
                String responseText = EntityUtils.toString(response.getEntity());

                jsonObject = new JSONObject(responseText);

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Dismissed without a null check; the dialog is always created in onPreExecute, which
            // runs before this method.
            progressDialog.dismiss();

            try {
                // As in registration, only the text "true" under result counts as success;
                // anything else shows the server's msg.
                if (jsonObject.getString("result").equals("true")) {

                    // Modificamos el AlertDialog para mostrar la confirmacion //
                    alertDialog.setTitle(getString(R.string.s_l_inicio_sesion));
                    alertDialog.setMessage(getString(R.string.s_codigo_enviado));
                    // A new EditText is made for each success, and setView replaces any view an
                    // earlier success left on the shared builder.
                    final EditText input = new EditText(FormularioRegistroGaleriaActivity.this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT);
                    input.setLayoutParams(lp);
                    alertDialog.setView(input);
                    // Set up the buttons
                    alertDialog.setPositiveButton(getString(R.string.s_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The email is read again from edtCorreoIniciar at click time, not
                            // taken from this task's usuario, so edits made after the first
                            // request are what get validated.
                            UsuarioApp usuario = new UsuarioApp();
                            usuario.setCorreo(edtCorreoIniciar.getText().toString());

                            // Creamos la tarea validarCodigo y la ejecutamos //
                            new validarCodigo(usuario, FormularioRegistroGaleriaActivity.this, input.getText().toString()).execute();

                        }
                    });

                    // Cerrar el AlertDialog si el usuario decide cancelar la confirmacion //
                    alertDialog.setNegativeButton(getString(R.string.s_cancelar), new DialogInterface.OnClickListener() {

                        // cancel() just closes the dialog; no further request is sent.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    // Each show() creates and displays a new dialog from the builder's current
                    // settings.
                    alertDialog.show();

                } else {
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){
                // Any failure, including a null jsonObject after a failed POST, lands here as the
                // connection-error toast.
                Toast.makeText(context, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows this task's own non-cancelable spinner before the request, then queues correo
            // as the only form parameter.
            progressDialog = new ProgressDialog(FormularioRegistroGaleriaActivity.this);
            progressDialog.setTitle(getString(R.string.s_cargando));
            progressDialog.setMessage(getString(R.string.s_por_favor_espere));
            progressDialog.setCancelable(false);
            progressDialog.show();

            parametersKeys.add("correo");

            parametersValues.add(usuario.getCorreo());

        }
    }

    /**
     * Posts the email and the code typed into the confirmation dialog, and on success stores the
     * session data; it shows no progress dialog of its own.
     */
    private class validarCodigo extends AsyncTask<Void, Void, Void> {

        ArrayList<String> parametersKeys = new ArrayList<String>();
        ArrayList<String> parametersValues = new ArrayList<String>();

        UsuarioApp usuario;
        Context context;
        String codigo;
        String apiCallUrl;
        JSONObject jsonObject;


        /**
         * The code is passed in separately from usuario, because UsuarioApp only carries the email
         * for this request.
         */
        public validarCodigo(UsuarioApp usuario, Context context, String codigo) {
            this.usuario = usuario;
            this.context = context;
            this.codigo = codigo;
            this.apiCallUrl = "https://www.demo-service.example/Usuario/ValidaCodigo";
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Same form POST as the other tasks; any failure is caught and leaves jsonObject null
            // for onPostExecute to handle.
            try {
                String url = apiCallUrl;
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                for (int i = 0; i < parametersKeys.size(); i++) {
                    pairs.add(new BasicNameValuePair(parametersKeys.get(i), parametersValues.get(i)));
                }
                post.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = client.execute(post);
                String responseText = EntityUtils.toString(response.getEntity());

                jsonObject = new JSONObject(responseText);

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                if (jsonObject.getString("result").equals("true")) {
                    // On success, four values go to the global preference file: the id (STRING, as
                    // in registration), the gallery flag, the download count and the quiniela
                    // flag.
                    SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);

                    //Id usuario
                    sharedPreferencesHelper.saveSharedPreference(sharedPreferencesHelper.newSharedPreference(SharedPreferencesHelper.Type.STRING, getResources().getString(R.string.preferencia_id_usuario), jsonObject.getInt("idusuario")), getResources().getString(R.string.pref_key_name_global));
                    sharedPreferencesHelper.saveSharedPreference(sharedPreferencesHelper.newSharedPreference(SharedPreferencesHelper.Type.STRING, getResources().getString(R.string.preferencia_registro_galeria), true), getResources().getString(R.string.pref_key_name_global));

                    // Unlike registration, the download count comes from the nested usuario
                    // object's Descargas field instead of a fixed 10; if that object or key is
                    // missing, the id and gallery flag are already saved but the quiniela value
                    // and the success toast are skipped.
                    sharedPreferencesHelper.saveSharedPreference(sharedPreferencesHelper.newSharedPreference(SharedPreferencesHelper.Type.INTEGER, getString(R.string.preferencia_descargas), jsonObject.getJSONObject("usuario").getInt("Descargas")), getString(R.string.pref_key_name_global));
                    // quiniela must be a JSON boolean, or a value getBoolean can convert,
                    // otherwise the catch shows the connection-error toast.
                    sharedPreferencesHelper.saveSharedPreference(sharedPreferencesHelper.newSharedPreference(SharedPreferencesHelper.Type.BOOLEAN, getResources().getString(R.string.preferencia_quiniela), jsonObject.getBoolean("quiniela")), getResources().getString(R.string.pref_key_name_global));

                    // Mandamos un Toast para avisar de que se a iniciado sesion Correctamente //
                    Toast.makeText(context, getString(R.string.s_iniciado_correctamente), Toast.LENGTH_SHORT).show();

                    onBackPressed();
                    onBackPressed();

                } else {
                    // A non-true result, such as a rejected code, shows the server's msg and
                    // leaves the screen open so the user can try again.
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){
                Toast.makeText(context, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // correo and codigo pair with the email and the typed code by position in the lists
            // below.
            parametersKeys.add("correo");
            parametersKeys.add("codigo");

            parametersValues.add(usuario.getCorreo());
            parametersValues.add(codigo);

        }
    }
}
