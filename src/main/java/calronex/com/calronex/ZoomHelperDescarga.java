/*
 * Zoom dialog for gallery images that adds a download button next to the pinch-zoomable image.
 * Both constructors lock the hosting Activity to portrait. The button offers two choices. The
 * first downloads the file through DownloadManager, but only when a stored user id other than -1
 * exists, and then reports the download through DescargaGaleria. The second runs
 * PedirImagenOriginal, which posts the user id and image URL to the server and shows a toast based
 * on the returned "result" flag.
 */
package calronex.com.calronex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import calronex.com.calronex.Analytics.DescargaGaleria;
import calronex.com.calronex.Analytics.Visualizacion;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Clase para hacer zoom a las imagenes y obtenerlas
 */
public class ZoomHelperDescarga implements View.OnClickListener{

    public enum  ScreenSizeType {
        WIDTH,
        HEIGHT
    }

    Context context;
    String urlImage;
    int idGaleria = -1;
    /**
     * Read when the user picks the download option to check for a stored user id.
     */
    SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Obtiene la imagen con hacemos zoom
     * @param context Obtiene el contexto de la aplicacion actual
     * @param urlImage
     */
    public ZoomHelperDescarga(Context context, String urlImage){
        this.context = context;
        this.urlImage = urlImage;
        // The cast requires an Activity context and throws ClassCastException otherwise; the
        // portrait lock applies to the whole activity, not just the dialog.
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
        ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public ZoomHelperDescarga(Context context, String urlImage,int idGaleria){
        this.context = context;
        this.urlImage = urlImage;
        this.idGaleria = idGaleria;
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
        ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void onClick(View v) {
        try{


            //Se genero una visualizacion
            if(idGaleria != -1){
                Visualizacion visualizacion = new Visualizacion(context,idGaleria);
                visualizacion.execute();
            }

            // Same sizing as ZoomHelper, but without FLAG_FULLSCREEN, so the status bar stays
            // visible.
            Dialog dialog = new Dialog(context, android.R.style.Theme);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = getScreenSize(ScreenSizeType.WIDTH);
            lp.height = getScreenSize(ScreenSizeType.HEIGHT);
            dialog.getWindow().setAttributes(lp);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.zoom_image_galeria);

            //obtenemos la vista
            ImageView imageview = (ImageView)dialog.findViewById(R.id.ui_zoom_image);
            // Download button from the gallery layout; it is made visible explicitly below.
            ImageView imageButtonDescarga = (ImageView)dialog.findViewById(R.id.btnDescargarImagen);

            //cargamos la imagen
            Picasso.with(context).load(urlImage).into(imageview);
            PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageview);


            //Capturamos el evento
            imageButtonDescarga.setVisibility(View.VISIBLE);
            imageButtonDescarga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Mostramos el alert para descargar
                    final String[] items = new String[] {context.getString(R.string.s_descargar_imagen), context.getString(R.string.s_obtener_original)};
                    // The index passed to the item listener follows the array order: 0 means
                    // download, 1 means request the original.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.s_selecciona_opcion));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if(item == 0){
                                //Si desea descargar la imagen
                                //Obtenemos el id del usuario
                                SharedPreferencesHelper.SharedPreference sharedPreference = sharedPreferencesHelper.getSharedPreference(context.getResources().getString(R.string.pref_key_name_global), context.getResources().getString(R.string.preferencia_id_usuario), "-1");
                                // Only -1 blocks the download here; a stored "0", for example,
                                // parses to 0 and proceeds. A non-numeric value throws
                                // NumberFormatException inside this listener.
                                int idUsuario = Integer.parseInt(sharedPreference.getValue().toString());
                                if(idUsuario != -1){
                                    //Descargamos la imagen
                                    descargarImagen(urlImage);
                                }
                                else{
                                    Toast.makeText(context,context.getString(R.string.s_requiere_registro),Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                //Quiere obtener la imagen original
                                PedirImagenOriginal pedirImagenOriginal = new PedirImagenOriginal(context,urlImage);
                                // The task reads the user id itself in its constructor, so this
                                // branch needs no registration check of its own.
                                pedirImagenOriginal.execute();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            dialog.show();

        }
        catch (Exception ex){

        }
    }

    /**
     * Returns -1, which equals MATCH_PARENT, when the context is not an Activity.
     */
    public int getScreenSize(ScreenSizeType screenSizeType) {
        int resultado = -1;
        try{
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            if(screenSizeType == ScreenSizeType.WIDTH)
                resultado = display.getWidth();
            else
                resultado = display.getHeight();
        }
        catch (Exception ex){

        }

        return resultado;
    }

    /**
     * Queues the download with the system DownloadManager into the public Downloads folder, named
     * after the URL's last path segment; for example, ".../fotos/abc.jpg" is saved as "abc.jpg".
     * Any exception shows the try-later toast instead.
     */
    private void descargarImagen(String url){
        try{
            //Obtenemos con downloadmanager
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription(context.getString(R.string.s_descargando_imagen));
            request.setTitle(context.getString(R.string.s_descarga_imagen_notificacion));

            // Version minima requerida
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Both calls need API level 11 or later, hence the Honeycomb guard.
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
            DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);


            // Only reached when enqueue did not throw. It passes the urlImage field, which is the
            // same value as url at the sole call site.
            DescargaGaleria descargaGaleria = new DescargaGaleria(context,urlImage);
            descargaGaleria.execute();
        }
        catch (Exception ex){
            Toast.makeText(context,context.getString(R.string.s_error_intentar_mas_tarde),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the request for the original image. The constructor reads the user id on the calling
     * thread, onPreExecute builds the form fields, doInBackground posts them, and onPostExecute
     * reports the server's answer with a toast.
     */
    public class PedirImagenOriginal extends AsyncTask<Void,Void,Void>{

        Context context;
        /**
         * Parallel lists: key i pairs with value i, and both receive exactly two entries in
         * onPreExecute before the loop reads them.
         */
        ArrayList<String> parametersKeys = new ArrayList<String>();
        ArrayList<String> parametersValues = new ArrayList<String>();

        JSONObject jsonObject;
        String urlImagen;

        int idUsuario;

        SharedPreferencesHelper sharedPreferencesHelper;
        String apiCallUrl;

        public PedirImagenOriginal(Context context,String urlImagen){
            this.context = context;
            this.urlImagen = urlImagen;
            sharedPreferencesHelper = new SharedPreferencesHelper(context);

            //Obtenemos el id del usuario
            SharedPreferencesHelper.SharedPreference sharedPreference = sharedPreferencesHelper.getSharedPreference(context.getResources().getString(R.string.pref_key_name_global), context.getResources().getString(R.string.preferencia_id_usuario), "-1");
            // With nothing stored, the default gives -1, which is posted as "-1"; a non-numeric
            // value throws out of the constructor.
            idUsuario = Integer.parseInt(sharedPreference.getValue().toString());

            apiCallUrl = "http://www.app.example/Galeria/SolicitudImagen";
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                String URL = apiCallUrl;
                HttpClient httpClient = new DefaultHttpClient();


                HttpPost httpPost = new HttpPost(URL);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();

                // With keys [idUsuario, imagen] and values ["7", url], the body becomes
                // idUsuario=7&imagen= followed by the URL-encoded image address.
                for(int i = 0; i < parametersKeys.size(); i++)
                    pairs.add(new BasicNameValuePair(parametersKeys.get(i), parametersValues.get(i)));

                httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                String resultado = EntityUtils.toString(httpResponse.getEntity());
                // Stays null if any step above throws, because the exception is swallowed.
                jsonObject = new JSONObject(resultado);
            }
            catch (Exception ex){

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Agregamos los parametros
            parametersKeys.add("idUsuario");
            parametersKeys.add("imagen");

            //Agregamos los parametros

            parametersValues.add("" + idUsuario);
            // Uses the outer ZoomHelperDescarga's urlImage, the same value the only caller passes
            // in as urlImagen.
            parametersValues.add(urlImage);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                // true shows the request-sent toast and false shows the try-later toast. If
                // jsonObject is null after a failed request, or "result" is missing or not a
                // boolean, the call throws and the connection-error toast is shown.
                if(jsonObject.getBoolean("result"))
                    //Se envio correctamente la peticion
                    Toast.makeText(context,context.getString(R.string.s_solicitud_imagen_original),Toast.LENGTH_LONG).show();
                else
                    //Hubo un inconveniente
                    Toast.makeText(context,context.getString(R.string.s_error_intentar_mas_tarde),Toast.LENGTH_LONG).show();
            }
            catch (Exception ex){
                Toast.makeText(context,context.getString(R.string.s_error_conexion),Toast.LENGTH_LONG).show();
            }
        }
    }
}
