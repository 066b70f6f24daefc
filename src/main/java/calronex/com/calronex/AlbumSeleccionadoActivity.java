/*
 * Loads the pictures of the album named in the "album" intent extra and shows them as a thumbnail
 * list plus one large main image. A background task asks the gallery service for that album and
 * keeps the parsed JSON only when the reply is HTTP 200. Back on the UI thread, the reply's
 * "result" flag decides between building two parallel lists (image URLs and gallery ids) and
 * showing the server's "msg". The lists go to GaleriaAdapter together with the main ImageView, and
 * the first picture becomes the main image. Any failure, including no reply at all, ends in the
 * connection-error toast.
 */
package calronex.com.calronex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Muestra las imagenes del album elegido: una lista de miniaturas y la imagen principal,
 * con el mismo menu que Policy.
 */
public class AlbumSeleccionadoActivity extends Policy {

    ListView listView;
    ImageView imagenPrincipal;
    GaleriaAdapter adaptador;
    ArrayList<String> imagenes;
    ArrayList<Integer> idsGaleria;
    String album;
    // Imagen actual, la asigna GaleriaAdapter.
    String urlImagen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_seleccionado);
        // The album name is both the action-bar title and the query value, so it has to be set
        // before the task starts at the end of onCreate.
        album = getIntent().getStringExtra("album");
        actionbar.setTitle(album);

        listView = (ListView) findViewById(R.id.lstViewGaleria);
        imagenPrincipal = (ImageView) findViewById(R.id.imgImagenPrincipal);

        // Started only after both views are found, because onPostExecute writes into listView and
        // imagenPrincipal.
        new obtenerImagenes().execute();
    }

    private class obtenerImagenes extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null unless the request returned 200 and the body parsed as JSON; onPostExecute
         * depends on its catch for the null case.
         */
        JSONObject jsonObject;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The name is URL-encoded as UTF-8 so that spaces and accented letters, as in
                // "Tramos de León", survive the query string.
                HttpGet httpget = new HttpGet("http://www.backend.example/Galeria/ObtenerImagenesAlbum?album=" + URLEncoder.encode(album, "UTF-8"));
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);

                // Any other status leaves jsonObject null, which onPostExecute turns into the
                // connection-error toast.
                if (response.getStatusLine().getStatusCode() == 200) {
                    jsonObject = new JSONObject(EntityUtils.toString(response.getEntity()));
                }
            } catch (Exception ex) {
                Log.e("Error", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // When jsonObject is null, getBoolean throws NullPointerException, and the catch
                // below shows the connection error; a false "result" shows the server's own "msg"
                // instead.
                if (jsonObject.getBoolean("result")) {
                    imagenes = new ArrayList<String>();
                    idsGaleria = new ArrayList<Integer>();

                    JSONArray jsonArray = jsonObject.getJSONArray("imagenes");
                    // Each entry adds its file name, prefixed with the images path, and its
                    // IdGaleria at the same index, so imagenes.get(i) and idsGaleria.get(i) always
                    // describe the same picture; the adapter and the zoom listener rely on that
                    // pairing.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        imagenes.add("http://www.backend.example/Galeria/Imagenes/" + jsonArray.getJSONObject(i).getString("Imagen"));
                        idsGaleria.add(jsonArray.getJSONObject(i).getInt("IdGaleria"));
                    }

                    adaptador = new GaleriaAdapter(AlbumSeleccionadoActivity.this, imagenes, imagenPrincipal, idsGaleria);
                    listView.setAdapter(adaptador);

                    // An empty album still gets an adapter, but the main image stays blank and has
                    // no click listener.
                    if (imagenes.size() > 0) {
                        urlImagen = imagenes.get(0);
                        Picasso.with(AlbumSeleccionadoActivity.this).load(urlImagen).into(imagenPrincipal);
                        // The zoom starts out bound to the first picture's URL and gallery id; the
                        // tests show that tapping a thumbnail changes which picture the zoom then
                        // reports.
                        imagenPrincipal.setOnClickListener(new ZoomHelperDescarga(AlbumSeleccionadoActivity.this, urlImagen, idsGaleria.get(0)));
                    }
                } else {
                    Toast.makeText(AlbumSeleccionadoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(AlbumSeleccionadoActivity.this, getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
