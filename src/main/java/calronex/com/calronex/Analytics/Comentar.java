/*
 * Posts a user's comment to the chat endpoint as a form-encoded request off the UI thread. The
 * constructor reads the stored user id and fixes the URL, onPreExecute fills two parallel lists
 * with field names and values, and doInBackground turns them into form fields, sends the POST and
 * parses the reply into jsonObject. Exceptions inside doInBackground are caught and dropped, so
 * the caller gets no error signal.
 */
package calronex.com.calronex.Analytics;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import calronex.com.calronex.R;
import calronex.com.calronex.SharedPreferencesHelper;

public class Comentar extends AsyncTask<Void, Void, Void> {

    Context context;
    String comentario;
    int idUsuario;

    /**
     * Keys and values pair up by index, so a key and its value must be added in the same order.
     */
    ArrayList<String> parametersKeys = new ArrayList<>();
    ArrayList<String> parametersValues = new ArrayList<>();

    JSONObject jsonObject;

    String apiCallUrl;
    SharedPreferencesHelper sharedPreferencesHelper;

    public Comentar(Context context, String comentario) {
        this.context = context;
        this.comentario = comentario;
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
        SharedPreferencesHelper.SharedPreference sharedPreference =
                sharedPreferencesHelper.getSharedPreference(context.getResources().getString(R.string.pref_key_name_global),
                        context.getResources().getString(R.string.preferencia_id_usuario), "-1");
        // Falls back to "-1" when no id is stored; a non-numeric stored value makes parseInt throw
        // here, in the constructor.
        this.idUsuario = Integer.parseInt(sharedPreference.getValue().toString());
        apiCallUrl = "https://www.carreras.example/Chat/Comentar";
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {

            /* Crear cliente http */
            HttpClient client = new DefaultHttpClient();

            /* Crear una petición POST en especial para la api*/
            HttpPost post = new HttpPost(apiCallUrl);

            /* Agregar todos los parametros*/
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (int i = 0; i < parametersKeys.size(); ++i) {
                params.add(new BasicNameValuePair(parametersKeys.get(i), parametersValues.get(i)));
            }
            post.setEntity(new UrlEncodedFormEntity(params));

            /* Ejecutar llamada*/
            HttpResponse httpResponse = client.execute(post);

            /* Obtener respuesta*/
            HttpEntity entity = httpResponse.getEntity();
            String respuesta = EntityUtils.toString(entity);

            // A reply that is not a JSON object throws and is caught below, leaving jsonObject
            // null.
            jsonObject = new JSONObject(respuesta);

        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so both lists are complete before the loop
        // reads them; an AsyncTask instance executes only once, so they are never filled twice.
        super.onPreExecute();

        /* Agregar parametros que se ocupan para la api*/
        parametersKeys.add("idUsuario");
        parametersKeys.add("mensaje");
        parametersValues.add(idUsuario + "");
        parametersValues.add(comentario);

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);


    }
}
