/*
 * Shows the chat comments and lets a registered user post a new one. onCreate loads the list with
 * obtenerComentarios. The send button checks the text length and the stored user id, then runs
 * comentar. comentar posts the id and message as a form and, whatever the outcome, reloads the
 * list. The id is written to the idUsuario field on each click and read in comentar.onPreExecute,
 * so it must be set before that task starts. The options menu routes to other screens by matching
 * item titles, as on the albums screen.
 */
package calronex.com.calronex;

import android.content.Context;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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

import calronex.com.calronex.Objetos.Comentario;

public class ChatActivity extends ActionBarActivity {

	ArrayList<Comentario> lstComentarios;
	ListView lstViewComentarios;
	EditText edtMensaje;
	ImageButton btnEnviar;
	/**
	 * Assigned from preferences on each send click and read by comentar when it builds its form
	 * parameters.
	 */
	int idUsuario;
	ChatAdapter adapter;
	SharedPreferencesHelper sharedPreferencesHelper;

	ActionBar actionbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		actionbar = getSupportActionBar();
		actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		actionbar.setTitle(this.getString(R.string.s_comentarios));


		lstViewComentarios = (ListView) findViewById(R.id.lstChat);
		btnEnviar = (ImageButton) findViewById(R.id.btnEnviar);
		edtMensaje = (EditText) findViewById(R.id.edtMensaje);
		sharedPreferencesHelper = new SharedPreferencesHelper(this);

		// This is the first load. Every later reload comes from comentar.onPostExecute.
		new obtenerComentarios().execute();

		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// Trimmed, so surrounding spaces count neither toward emptiness nor toward
					// length.
					String comentario = edtMensaje.getText().toString().trim();

					// Only text longer than 10 characters is sent: "see you there" (13) goes on,
					// while "hello" (5) reaches the length toast below. Empty text also fails this
					// test and gets its own message instead.
					if (!comentario.equals("") && comentario.length() > 10) {

						//Obtener ID de usuario
						SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper
								.getSharedPreference(ChatActivity.this.getResources().getString(R.string.pref_key_name_global),
										ChatActivity.this.getResources().getString(R.string.preferencia_id_usuario),
										"-1");
						// parseInt throws on a non-numeric stored value, and the catch below only
						// logs it.
						ChatActivity.this.idUsuario = Integer.parseInt(idUsuario.getValue().toString());

						//Comprobar que el usuario esté registrado
						if (ChatActivity.this.idUsuario != -1) {
							// Here only the -1 default blocks posting; the menu's registration
							// check treats any id of zero or less as unregistered.
							new comentar(ChatActivity.this, comentario).execute();
						} else {
							Toast.makeText(ChatActivity.this, ChatActivity.this.getString(R.string.s_comentario_registro_necesario), Toast.LENGTH_LONG).show();
						}

					} else if (comentario.equals("")) {
						Toast.makeText(ChatActivity.this, ChatActivity.this.getString(R.string.s_comentario_escribe_comentario), Toast.LENGTH_SHORT).show();
					} else if (comentario.length() <= 10) {
						Toast.makeText(ChatActivity.this, ChatActivity.this.getString(R.string.s_comentario_longitud), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception ex){
					// Failures here are only logged and produce no toast.
					Log.e("RallyError", ex.getMessage());
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hides the soft keyboard on return to the screen, using the focused view's window token.
		// With no focused view, nothing is done.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		sharedPreferencesHelper = new SharedPreferencesHelper(this);

		if (item.getTitle().equals(getString(R.string.action_facebook))){
			Intent Facebook_window = new Intent(this, Facebook_Post.class);
			startActivity(Facebook_window);
		}

		if (item.getTitle().equals(getString(R.string.action_twitter))){
			Intent Twitter_window = new Intent(this, TwitterPostActivity.class);
			startActivity(Twitter_window);
		}

		if (item.getTitle().equals(getString(R.string.action_podcast))){
			Intent programas = new Intent(this, ProgramaActivity.class);
			startActivity(programas);
		}

		if (item.getTitle().equals(getString(R.string.action_galeria))){
			Intent galeria = new Intent(this, GaleriaActivity.class);
			startActivity(galeria);
		}

		if (item.getTitle().equals(getString(R.string.action_quiniela))){
			Intent quiniela = new Intent(this, QuinielaActivity.class);
			startActivity(quiniela);
		}

		if (item.getTitle().equals(getString(R.string.action_agenda))) {
			Intent calendario = new Intent(this, AgendaActivity.class);
			startActivity(calendario);
		}

		if (item.getTitle().equals(getString(R.string.action_redes))){
			Intent redes = new Intent(this, RedesActivity.class);
			startActivity(redes);
		}

		if (item.getTitle().equals(getString(R.string.action_info))){
			Intent mas_info = new Intent(this, About.class);
			startActivity(mas_info);
		}

		if (item.getTitle().equals(getString(R.string.action_chat))){
			Intent chat = new Intent(this, ChatActivity.class);
			startActivity(chat);
		}

		if (item.getTitle().equals(getString(R.string.action_registro))){

			SharedPreferencesHelper.SharedPreference idUsuario = this.sharedPreferencesHelper
					.getSharedPreference(this.getResources().getString(R.string.pref_key_name_global),
							this.getResources().getString(R.string.preferencia_id_usuario),
							"-1");

			// Zero or negative ids open the registration form; a positive id shows the
			// already-registered toast.
			if(Integer.parseInt(idUsuario.getValue().toString()) <= 0){
				Intent galeria = new Intent(this, FormularioRegistroGaleriaActivity.class);
				startActivity(galeria);
			}else{
				Toast.makeText(this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
			}
		}

		if (item.getTitle().equals(getString(R.string.action_cerrar_sesion))){
			Logout logout = new Logout(this);
			logout.CierraSesion();

			finish();
			// NEW_TASK with CLEAR_TASK leaves the login screen as the only activity in the task.
			Intent login = new Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(login);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts one comment as a URL-encoded form. Keys and values are filled in onPreExecute on the
	 * UI thread and paired by index in doInBackground.
	 */
	public class comentar extends AsyncTask<Void, Void, Void> {

		SharedPreferencesHelper sharedPreferencesHelper;
		/**
		 * Kept in step with parametersValues, so index i of both lists forms one form field.
		 */
		ArrayList<String> parametersKeys = new ArrayList<String>();
		ArrayList<String> parametersValues = new ArrayList<String>();
		Context context;
		String comentario;
		JSONObject jsonObject;
		String apiCallUrl;

		public comentar(Context context, String comentario) {
			this.context = context;
			this.comentario = comentario;
			this.apiCallUrl = "https://www.backend.example/Chat/Comentar";
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				String url = this.apiCallUrl;
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				for (int i = 0; i < this.parametersKeys.size(); i++) {
					nameValuePairs.add(new BasicNameValuePair(this.parametersKeys.get(i), this.parametersValues.get(i)));
				}

				// Encodes the pairs as key=value joined by &, for example idUsuario=7&mensaje=....
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// The status code is not checked here: any body that parses as JSON is kept.
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();

				String responseText = EntityUtils.toString(entity);
				this.jsonObject = new JSONObject(responseText);

			} catch (Exception ex) {

			}

			// Any failure above is swallowed and leaves jsonObject null, which onPostExecute turns
			// into the connection-error toast.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Reads ChatActivity.this.idUsuario at this moment. String concatenation turns the int
			// into text, so 7 becomes "7".
			this.parametersKeys.add("idUsuario");
			this.parametersKeys.add("mensaje");
			this.parametersValues.add(ChatActivity.this.idUsuario + "");
			this.parametersValues.add(this.comentario);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			try {
				if (this.jsonObject.getBoolean("result")) {
					Toast.makeText(ChatActivity.this, ChatActivity.this.getString(R.string.s_comentario_enviado), Toast.LENGTH_SHORT).show();
					// The input is cleared only on success, so a rejected message stays available
					// to resend.
					edtMensaje.setText("");
				} else {
					// When result is false, the server's own msg text is shown.
					Toast.makeText(ChatActivity.this, this.jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				Toast.makeText(ChatActivity.this, ChatActivity.this.getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
			}
			// The reload runs after success, server refusal and connection error alike.
			new obtenerComentarios().execute();
		}
	}

	/**
	 * Returns true only for a 200 response that parsed as JSON. onPostExecute does not read that
	 * flag; it relies on jsonObject, whose null value lands in its catch.
	 */
	private class obtenerComentarios extends AsyncTask<String, Void, Boolean> {

		JSONObject jsonObject;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String url = "http://www.backend.example/Chat/ObtenerComentarios";
				HttpGet httpget = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();

				HttpResponse response = httpclient.execute(httpget);

				//If status is OK 200
				if (response.getStatusLine().getStatusCode() == 200) {
					//Get result
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					//Convert to JSON object
					jsonObject = new JSONObject(result);
					return true;
				}
			}catch(IOException e){
				e.printStackTrace();
			}catch(JSONException e){
				e.printStackTrace();
			}
			// Non-200 status, IOException and JSONException all end here with jsonObject left
			// null.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			try {
				// The list is rebuilt on every load, so earlier entries are replaced, not
				// appended.
				ChatActivity.this.lstComentarios = new ArrayList<Comentario>();

				// The comentarios array is fetched again for the bound check and for each element.
				// A missing key throws into the catch below.
				for (int i = 0; i < jsonObject.getJSONArray("comentarios").length(); i++) {
					Comentario objComentario = new Comentario();
					JSONObject comentario = jsonObject.getJSONArray("comentarios").getJSONObject(i);

					objComentario.setAutor(comentario.getString("Autor"));
					// The date is kept as the text the server sent, with no parsing.
					objComentario.setFecha(comentario.getString("FechaString"));
					objComentario.setMensaje(comentario.getString("Mensaje"));

					ChatActivity.this.lstComentarios.add(objComentario);
				}

				// A new adapter replaces the previous one on every load.
				adapter = new ChatAdapter(ChatActivity.this, ChatActivity.this.lstComentarios);
				ChatActivity.this.lstViewComentarios.setAdapter(adapter);
			}catch(Exception ex){
				// The earlier adapter and its rows stay in place, because the adapter is swapped
				// only after the loop completes.
				Toast.makeText(ChatActivity.this, ChatActivity.this.getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
