/*
 * Shows a prediction form where the user picks five drivers and one bonus answer, then posts them
 * to a web service. On creation it starts a background fetch of the current quiniela; when that
 * returns, it fills the name and bonus-question labels, stores the quiniela id and chains a second
 * fetch of the drivers and bonus answers for that id. Each answer button opens a single-choice
 * dialog built from those lists and records the chosen id in an int field, where 0 means
 * unanswered. The send button posts only when all six ids are set, and on success the screen
 * records the submission and closes.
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

import calronex.com.calronex.Objetos.Piloto;
import calronex.com.calronex.Objetos.Quiniela;
import calronex.com.calronex.Objetos.RespuestaBonus;

/**
 * Activity state is shared by the listeners and the three AsyncTask inner classes: the tasks fill
 * the lists and ids, and the button handlers read them at click time.
 */
public class FormularioQuinielaActivity extends ActionBarActivity {

    /**
     * Five driver-answer buttons, the bonus-answer button and the send button; each answer
     * button's text is replaced by the chosen option's label.
     */
    Button btnR1,btnR2,btnR3,btnR4,btnR5,btnBonus,btnEnviar;
    TextView lblQuiniela, lblPreguntaBonus;
    /**
     * One dialog field is reused by both the load and send tasks: each onPreExecute creates and
     * shows a new one, and onPostExecute dismisses whatever instance the field holds at that
     * moment.
     */
    ProgressDialog progressDialog;
    /**
     * Start empty so the answer dialogs open with no items until the driver fetch completes; the
     * fetch replaces these list objects rather than filling them.
     */
    List<Piloto> lstPilotos = new ArrayList<>();
    List<RespuestaBonus> lstRespuestasBonus = new ArrayList<>();

    /**
     * Int fields default to 0, and the send check treats 0 as not chosen, so an option whose
     * server id is 0 would count as unanswered.
     */
    int idQuiniela,idUsuario,r1, r2, r3, r4, r5, respuestaBonus;
    ActionBar actionbar;
    SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_quiniela);
        // Created before any task runs, because the send task reads the user id through it and
        // stores the submitted flag with it.
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        /*Personaliza actionbar*/
        actionbar = getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(" ");
        /*Fin de Actionbar*/

        btnR1 = (Button) findViewById(R.id.btnR1);
        btnR2 = (Button) findViewById(R.id.btnR2);
        btnR3 = (Button) findViewById(R.id.btnR3);
        btnR4 = (Button) findViewById(R.id.btnR4);
        btnR5 = (Button) findViewById(R.id.btnR5);
        btnBonus = (Button) findViewById(R.id.btnBonus);

        btnEnviar = (Button) findViewById(R.id.btnMandarQuiniela);

        lblQuiniela = (TextView) findViewById(R.id.lblNombreQuiniela);
        lblPreguntaBonus = (TextView) findViewById(R.id.lblPreguntaBonus);






        // The catch only covers starting the task; network and parsing failures happen later and
        // are handled inside the task.
        try
        {
            new obtenerQuiniela().execute();

        }catch (Exception e)
        {   Log.e("RallyError",e.getMessage()); }


        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // All six answers must be non-zero; for example, choosing only r1 to r4 and
                    // the bonus leaves r5 at 0 and shows the required-fields toast instead of
                    // sending.
                    if(r1!=0 && r2!=0 && r3!=0 && r4!=0 && r5!=0 && respuestaBonus!=0) {
                        Quiniela quiniela = new Quiniela();
                        quiniela.setIdQuiniela(idQuiniela);
                        quiniela.setRespuesta1(r1);
                        quiniela.setRespuesta2(r2);
                        quiniela.setRespuesta3(r3);
                        quiniela.setRespuesta4(r4);
                        quiniela.setRespuesta5(r5);
                        quiniela.setRespuestaBonus(respuestaBonus);

                        // The snapshot in the Quiniela object fixes the answers at click time; the
                        // user id is added later in the task's onPreExecute.
                        new registrarQuiniela(quiniela,FormularioQuinielaActivity.this).execute();
                    }
                    else
                    {       Toast.makeText(FormularioQuinielaActivity.this,getString(R.string.s_quiniela_campos_requeridos),Toast.LENGTH_SHORT).show();}

                }
                catch (Exception ex){}
            }
        });

        btnR1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(FormularioQuinielaActivity.this);
                // The item array is rebuilt on every click from the current list, so a dialog
                // opened before the drivers load has no entries.
                CharSequence[] items = new CharSequence[lstPilotos.size()];
                for(int i=0; i<lstPilotos.size(); i++)
                {   items[i]=lstPilotos.get(i).getNombrePiloto();  }

                // Passing -1 leaves no item preselected; the choice listener receives the index of
                // the tapped entry, which is mapped back to a Piloto through the same list.
                adb.setSingleChoiceItems(items,-1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int n) {
                        try {
                            btnR1.setText(lstPilotos.get(n).getNombrePiloto());
                            // Stores the driver's server id, not the list index; this id is what
                            // is sent as the r1 parameter.
                            r1=lstPilotos.get(n).getIdPiloto();
                            d.dismiss();
                        } catch (Exception e){}
                    }
                });
                // A null listener means Cancel only closes the dialog, leaving any previous answer
                // and button text unchanged.
                adb.setNegativeButton(getString(R.string.s_cancelar), null);
                adb.setTitle(getString(R.string.s_selecciona_tu_respuesta));
                adb.show();
            }
        });


        // Same selection flow as the first button, writing to btnR2 and r2.
        btnR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(FormularioQuinielaActivity.this);
                CharSequence[] items = new CharSequence[lstPilotos.size()];
                for(int i=0; i<lstPilotos.size(); i++)
                {   items[i]=lstPilotos.get(i).getNombrePiloto();  }

                adb.setSingleChoiceItems(items,-1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int n) {
                        try {
                            btnR2.setText(lstPilotos.get(n).getNombrePiloto());
                            r2=lstPilotos.get(n).getIdPiloto();
                            d.dismiss();
                        } catch (Exception e){}
                    }
                });
                adb.setNegativeButton(getString(R.string.s_cancelar), null);
                adb.setTitle(getString(R.string.s_selecciona_tu_respuesta));
                adb.show();
            }
        });

        // Same selection flow, writing to btnR3 and r3.
        btnR3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(FormularioQuinielaActivity.this);
                CharSequence[] items = new CharSequence[lstPilotos.size()];
                for(int i=0; i<lstPilotos.size(); i++)
                {   items[i]=lstPilotos.get(i).getNombrePiloto();  }

                adb.setSingleChoiceItems(items,-1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int n) {
                        try {
                            btnR3.setText(lstPilotos.get(n).getNombrePiloto());
                            r3=lstPilotos.get(n).getIdPiloto();
                            d.dismiss();
                        } catch (Exception e){}
                    }
                });
                adb.setNegativeButton(getString(R.string.s_cancelar), null);
                adb.setTitle(getString(R.string.s_selecciona_tu_respuesta));
                adb.show();
            }
        });

        // Same selection flow, writing to btnR4 and r4.
        btnR4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(FormularioQuinielaActivity.this);
                CharSequence[] items = new CharSequence[lstPilotos.size()];
                for(int i=0; i<lstPilotos.size(); i++)
                {   items[i]=lstPilotos.get(i).getNombrePiloto();  }

                adb.setSingleChoiceItems(items,-1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int n) {
                        try {
                            btnR4.setText(lstPilotos.get(n).getNombrePiloto());
                            r4=lstPilotos.get(n).getIdPiloto();
                            d.dismiss();
                        } catch (Exception e){}
                    }
                });
                adb.setNegativeButton(getString(R.string.s_cancelar), null);
                adb.setTitle(getString(R.string.s_selecciona_tu_respuesta));
                adb.show();
            }
        });

        // Same selection flow, writing to btnR5 and r5.
        btnR5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(FormularioQuinielaActivity.this);
                CharSequence[] items = new CharSequence[lstPilotos.size()];
                for(int i=0; i<lstPilotos.size(); i++)
                {   items[i]=lstPilotos.get(i).getNombrePiloto();  }

                adb.setSingleChoiceItems(items,-1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int n) {
                        try {
                            btnR5.setText(lstPilotos.get(n).getNombrePiloto());
                            r5=lstPilotos.get(n).getIdPiloto();
                            d.dismiss();
                        } catch (Exception e){}
                    }
                });
                adb.setNegativeButton(getString(R.string.s_cancelar), null);
                adb.setTitle(getString(R.string.s_selecciona_tu_respuesta));
                adb.show();
            }
        });

        // Same dialog pattern as the driver buttons, but built from the bonus answers and storing
        // the answer's id in respuestaBonus.
        btnBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder adb = new AlertDialog.Builder(FormularioQuinielaActivity.this);
                CharSequence[] items = new CharSequence[lstRespuestasBonus.size()];
                for(int i=0; i<lstRespuestasBonus.size(); i++)
                {   items[i]=lstRespuestasBonus.get(i).getDescripcion();  }

                adb.setSingleChoiceItems(items,-1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int n) {
                        try {
                            btnBonus.setText(lstRespuestasBonus.get(n).getDescripcion());
                            respuestaBonus=lstRespuestasBonus.get(n).getIdRespusta();
                            d.dismiss();
                        } catch (Exception e){}
                    }
                });
                adb.setNegativeButton(getString(R.string.s_cancelar), null);
                adb.setTitle(getString(R.string.s_selecciona_tu_respuesta));
                adb.show();
            }
        });







    }
    /**
     * First step of the load chain: fetches the current quiniela, then starts obtenerPilotos from
     * onPostExecute so the second request already has idQuiniela set.
     */
    private class obtenerQuiniela extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Stays null when the request throws, the status is not 200, or the body is not valid
         * JSON.
         */
        JSONObject jsonObject;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog=new ProgressDialog(FormularioQuinielaActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.s_por_favor_espere));
            progressDialog.setTitle(getString(R.string.s_cargando));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try
            {
                HttpGet httpget = new HttpGet("http://www.quiniela-app.example/Quiniela/ObtenerQuiniela");
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);
                // Only a 200 response is parsed; any other status falls through and returns false
                // with jsonObject left null.
                if(response.getStatusLine().getStatusCode()==200)
                {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    jsonObject = new JSONObject(data);
                    return true;
                }
            }catch (IOException ex){
                ex.printStackTrace();
            }catch (JSONException e) { e.printStackTrace(); }

            // The returned flag is not consulted by onPostExecute, which instead relies on
            // jsonObject being usable.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try{
                // Dismissed first so the spinner closes on both the success and failure paths.
                progressDialog.dismiss();

                 // A missing "quiniela" key or a null jsonObject throws here, which lands in the
                 // catch and shows the connection-error toast instead of starting the driver
                 // fetch.
                 if(jsonObject.getJSONObject("quiniela")!=null)
                 { idQuiniela=jsonObject.getJSONObject("quiniela").getInt("IdQuiniela");
                   lblQuiniela.setText(jsonObject.getJSONObject("quiniela").getString("Nombre"));
                   lblPreguntaBonus.setText(jsonObject.getJSONObject("quiniela").getString("PreguntaBonus"));
                     // The driver fetch starts only after idQuiniela has been assigned above,
                     // since its URL embeds that value.
                     new obtenerPilotos().execute();
                 }


            } catch (Exception e){progressDialog.dismiss();
                // Any failure in reading the quiniela fields ends up here; the form stays with
                // empty labels and no options.
                Toast.makeText(FormularioQuinielaActivity.this, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();}

        }
    }

    /**
     * Second step of the load chain: fetches drivers and bonus answers for the loaded quiniela and
     * fills the two option lists used by the answer dialogs.
     */
    private class obtenerPilotos extends AsyncTask<String, Void, Boolean>
    {
        JSONObject jsonObject;
        @Override
        protected Boolean doInBackground(String... urls) {
            try
            {

                // The id is appended as a query parameter, so a quiniela id of 7 produces the
                // query ?idQuiniela=7.
                HttpGet httpget = new HttpGet("http://www.quiniela-app.example/Quiniela/ObtenerPilotos?idQuiniela="+idQuiniela);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);
                // As in the first fetch, non-200 responses leave jsonObject null.
                if(response.getStatusLine().getStatusCode()==200)
                {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    jsonObject = new JSONObject(data);
                    return true;
                }
            }catch (IOException ex){
                ex.printStackTrace();
            }catch (JSONException e) { e.printStackTrace(); }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try{

                // New list objects replace the old ones, so dialogs opened afterwards see only
                // this response's options and repeated loads do not accumulate duplicates.
                lstPilotos = new ArrayList<>();
                lstRespuestasBonus = new ArrayList<>();
                // Each entry of "pilotos" must carry IdPiloto and Nombre; a missing field throws
                // and stops filling, leaving the entries read so far.
                for(int i=0; i<jsonObject.getJSONArray("pilotos").length(); i++) {

                    JSONObject piloto = jsonObject.getJSONArray("pilotos").getJSONObject(i);
                    Piloto objPiloto = new Piloto();
                    objPiloto.setIdPiloto(piloto.getInt("IdPiloto"));
                    objPiloto.setNombrePiloto(piloto.getString("Nombre"));
                    lstPilotos.add(objPiloto);
                    
                }

                // Bonus answers are read only after every driver entry succeeded, because a
                // failure in the loop above skips this one.
                for(int i=0; i<jsonObject.getJSONArray("respuestasBonus").length(); i++) {

                    JSONObject respuesta = jsonObject.getJSONArray("respuestasBonus").getJSONObject(i);
                    RespuestaBonus objRespuesta = new RespuestaBonus();
                    objRespuesta.setIdRespusta(respuesta.getInt("IdRespuestaBonus"));
                    objRespuesta.setDescripcion(respuesta.getString("Descripcion"));
                    lstRespuestasBonus.add(objRespuesta);

                }



            } catch (Exception e){Log.e("RallyError",e.getMessage());}

        }
    }

    /**
     * Sends the completed form as a URL-encoded POST; parameters are assembled in onPreExecute on
     * the main thread, and the server's JSON reply is interpreted in onPostExecute.
     */
    private class registrarQuiniela extends AsyncTask<Void, Void, Void>
    {
        /**
         * Parallel lists matched by index: key i is paired with value i, so both must be appended
         * in the same order.
         */
        ArrayList<String> parametersKeys = new ArrayList<String>();
        ArrayList<String> parametersValues = new ArrayList<String>();
        Quiniela quiniela;
        /**
         * The activity passed by the send button, used for the progress dialog and the toasts.
         */
        Context context;
        String apiCallUrl;
        JSONObject jsonObject;
        public registrarQuiniela(Quiniela quiniela, Context context)
        {
            this.quiniela = quiniela;
            this.context = context;
            this.apiCallUrl = "http://www.quiniela-app.example/Quiniela/RegistraQuiniela";
        }

        @Override
        protected Void doInBackground(Void... args) {
            try
            {
                String url = this.apiCallUrl;
                HttpClient client;
                HttpPost post;
                HttpResponse response;
                HttpEntity entity;
                String responseText;
                client = new DefaultHttpClient();
                post = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // With the eight keys added in onPreExecute, the body looks like
                // idQuiniela=3&idUsuario=12&r1=5&r2=8&r3=2&r4=9&r5=4&bonusQuiz=1.
                for (int i = 0; i < parametersKeys.size(); i++){
                    nameValuePairs.add(new BasicNameValuePair(parametersKeys.get(i), parametersValues.get(i)));
                }
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // The reply is parsed whatever its status code; a non-JSON body throws and leaves
                // jsonObject null.
                response = client.execute(post);
                entity = response.getEntity();
                responseText = EntityUtils.toString(entity);
                jsonObject = new JSONObject(responseText);

            } catch (Exception ex)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                progressDialog.dismiss();
                // Success only when the reply's "result" value reads exactly "true"; any other
                // value shows the server's "msg" text and leaves the form open for another
                // attempt.
                if(jsonObject.getString("result").equals("true")) {
                    // Stores a boolean true under the quiniela preference key in the global
                    // preferences file, marking that this user has submitted.
                    sharedPreferencesHelper.saveSharedPreference(sharedPreferencesHelper.newSharedPreference(SharedPreferencesHelper.Type.BOOLEAN, getResources().getString(R.string.preferencia_quiniela), true), getResources().getString(R.string.pref_key_name_global));
                    Toast.makeText(context, getString(R.string.s_quiniela_registrada), Toast.LENGTH_SHORT).show();
                    // Leaves the form after a successful submission, returning to the previous
                    // screen.
                    onBackPressed();
                }
                else{

                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }






            } catch (Exception ex)
            {
                // Reached when the request failed (null jsonObject) or the reply lacks the
                // expected keys; both report a connection error.
                progressDialog.dismiss();
                Toast.makeText(context, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created from the passed context, replacing the dialog field the load task used.
            progressDialog=new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.s_por_favor_espere));
            progressDialog.setTitle(getString(R.string.s_cargando));
            progressDialog.show();
            //Construir parametros a enviar
            parametersKeys.add("idQuiniela");
            parametersKeys.add("idUsuario");
            parametersKeys.add("r1");
            parametersKeys.add("r2");
            parametersKeys.add("r3");
            parametersKeys.add("r4");
            parametersKeys.add("r5");
            parametersKeys.add("bonusQuiz");

            // Falls back to "-1" when no user id is stored, so an unregistered user sends
            // idUsuario=-1.
            SharedPreferencesHelper.SharedPreference id = sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global), getResources().getString(R.string.preferencia_id_usuario), "-1");
            // Also written to the activity field, not only to the request parameters.
            idUsuario = Integer.parseInt(id.getValue().toString());

            // Values are converted to strings by concatenation, since the form entity takes text
            // pairs.
            parametersValues.add(""+quiniela.getIdQuiniela());
            parametersValues.add(""+idUsuario);
            parametersValues.add(""+quiniela.getRespuesta1());
            parametersValues.add(""+quiniela.getRespuesta2());
            parametersValues.add(""+quiniela.getRespuesta3());
            parametersValues.add(""+quiniela.getRespuesta4());
            parametersValues.add(""+quiniela.getRespuesta5());
            parametersValues.add(""+quiniela.getRespuestaBonus());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Items are matched by comparing the title against string resources, so a title change in the
     * menu resource must match these strings; each check is independent and the call always ends
     * in the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fresh helper is created here because the registration branch reads the stored user id
        // through it.
        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        if(item.getTitle().equals(getString(R.string.action_facebook)))
        {
            startActivity(new Intent(this, Facebook_Post.class));
        }
        if(item.getTitle().equals(getString(R.string.action_twitter)))
        {
            startActivity(new Intent(this, TwitterPostActivity.class));
        }
        if(item.getTitle().equals(getString(R.string.action_podcast)))
        {
            startActivity(new Intent(this, ProgramaActivity.class));
        }
        if(item.getTitle().equals(getString(R.string.action_galeria)))
        {
            startActivity(new Intent(this, GaleriaActivity.class));
        }
        if(item.getTitle().equals(getString(R.string.action_quiniela)))
        {
            startActivity(new Intent(this, QuinielaActivity.class));
        }
        if(item.getTitle().equals(getString(R.string.action_agenda)))
        {
            startActivity(new Intent(this, AgendaActivity.class));
        }
        if(item.getTitle().equals(getString(R.string.action_redes)))
        {
            startActivity(new Intent(this, RedesActivity.class));
        }
        if(item.getTitle().equals(getString(R.string.action_info)))
        {
            startActivity(new Intent(this, About.class));

        }
        if(item.getTitle().equals(getString(R.string.action_chat)))
        {
            startActivity(new Intent(this, ChatActivity.class));

        }
        if(item.getTitle().equals(getString(R.string.action_registro)))
        {

            SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(getResources().getString(R.string.pref_key_name_global), getResources().getString(R.string.preferencia_id_usuario), "-1");
            // A stored id of 0 or less, including the "-1" default when none is saved, counts as
            // not registered and opens the registration form; otherwise the user is told they are
            // already registered.
            if (Integer.parseInt(idUsuario.getValue().toString()) <= 0)
                startActivity(new Intent(this, FormularioRegistroGaleriaActivity.class));
            else
                Toast.makeText(this, getString(R.string.s_ya_registrado),
                        Toast.LENGTH_LONG).show();

        }
        if(item.getTitle().equals(getString(R.string.action_cerrar_sesion)))
        {   //CERRAMOS SESION
            // Session data is cleared before finishing this screen and opening login.
            new Logout(this).CierraSesion();
            finish();
            // The new-task and clear-task flags together remove every existing activity, so back
            // from the login screen cannot return here.
            startActivity(new Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        return super.onOptionsItemSelected(item);
    }
}
