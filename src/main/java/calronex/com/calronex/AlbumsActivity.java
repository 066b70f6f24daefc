/*
 * Shows the photo albums returned by the backend in a list. onCreate styles the action bar and
 * starts the getAlbums task. Its doInBackground downloads the JSON response off the UI thread. Its
 * onPostExecute then turns that response into Album objects and binds them to the list through
 * AlbumsAdapter. The options menu opens other screens by comparing the chosen item's title with
 * string resources. The logout item calls Logout.CierraSesion, closes this screen and opens
 * LoginActivty in a new task.
 */
package calronex.com.calronex;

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

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import calronex.com.calronex.Objetos.Album;

public class AlbumsActivity extends ActionBarActivity {

	ListView listView;
	/**
	 * Set only in onPostExecute when the response reports result true. It stays null otherwise.
	 */
	ArrayList<Album> albums;
	AlbumsAdapter adaptador;

	// Sesion menu
	SharedPreferencesHelper sharedPreferencesHelper;
	ActionBar actionbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_albums);


		sharedPreferencesHelper = new SharedPreferencesHelper(this);
		actionbar = getSupportActionBar();
		actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		actionbar.setTitle(getString(R.string.s_album));

		// The list stays empty until the task's onPostExecute attaches the adapter.
		new getAlbums().execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		sharedPreferencesHelper = new SharedPreferencesHelper(this);

		// These are separate ifs rather than else-if, so each item's title must match exactly one
		// of these resources to open a single screen.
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

			// Reads the stored user id as text, falling back to "-1" when nothing is stored.
			SharedPreferencesHelper.SharedPreference idUsuario = this.sharedPreferencesHelper
					.getSharedPreference(this.getResources().getString(R.string.pref_key_name_global),
							this.getResources().getString(R.string.preferencia_id_usuario),
							"-1");

			// Any id of zero or less, including the -1 default, counts as unregistered and opens
			// the registration form. A non-numeric stored value makes parseInt throw
			// NumberFormatException.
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

			// finish() only schedules this activity to close. NEW_TASK together with CLEAR_TASK
			// then drops the rest of the back stack, so Back cannot return here.
			finish();
			Intent login = new Intent(this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(login);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps the parsed response in jsonObject, which stays null when the status isn't 200 or the
	 * request throws.
	 */
	private class getAlbums extends AsyncTask<Void, Void, Void> {

		JSONObject jsonObject;

		@Override
		protected Void doInBackground(Void... params) {

			try{
				String url = "http://www.backend.example/Galeria/ObtenerAlbums";
				HttpGet httpget = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();

				HttpResponse response = httpclient.execute(httpget);

				//If status is OK 200
				if (response.getStatusLine().getStatusCode() == 200){
					//Get result
					HttpEntity entity = response.getEntity();
					// EntityUtils.toString reads the whole body into one string before parsing.
					String result = EntityUtils.toString(entity);

					//Convert to JSON object
					jsonObject = new JSONObject(result);

				}else{
					// Toasts must be shown from the UI thread
					AlbumsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AlbumsActivity.this,
									AlbumsActivity.this.getString(R.string.s_error_intentar_mas_tarde),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			catch (Exception ex){
				// Any network or parse failure ends here with jsonObject still null, so
				// onPostExecute falls into its own catch.
				Log.e("Error", ex.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				// A null jsonObject throws here and reaches the connection-error toast below. A
				// response with result false leaves the list empty and shows no message.
				Boolean resp = jsonObject.getBoolean("result");
				if (resp) {

					albums = new ArrayList<Album>();

					JSONArray jsonArray = jsonObject.getJSONArray("albums");

					for (int i = 0; i < jsonArray.length(); i++) {

						Album album = new Album();
						// jsonObject is overwritten with each element. The array reference was
						// taken beforehand, so every element is still read, but afterwards the
						// field no longer holds the full response.
						jsonObject = jsonArray.getJSONObject(i);

						album.setNombre(jsonObject.getString("Nombre"));
						album.setId(jsonObject.getInt("IdAlbum"));
						// Portada is a file name joined to a fixed base path, so "a.jpg" becomes
						// ".../Galeria/Portadas/a.jpg".
						album.setPortada("http://www.backend.example/Galeria/Portadas/" + jsonObject.getString("Portada"));

						albums.add(album);
					}

					// The view is looked up only once data has arrived, and a new adapter replaces
					// any earlier one.
					listView = (ListView) AlbumsActivity.this.findViewById(R.id.lstViewAlbums);
					adaptador = new AlbumsAdapter(AlbumsActivity.this, albums);
					listView.setAdapter(adaptador);
				}
			}catch(Exception ex){
				// Missing keys, wrong types and a null response all end in this single toast.
				Toast.makeText(AlbumsActivity.this, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
