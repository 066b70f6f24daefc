/*
 * Lets a registered user upload a photo to a server-side album. Tapping the upload button checks
 * the stored user id, then fetches the album list in the background with getAlbums, then opens an
 * album picker followed by a camera-or-gallery picker. The picked image returns through
 * onActivityResult, which opens a preview dialog, shows a scaled copy and Base64-encodes the full
 * bitmap into a shared field. The dialog's button hands that text, the user id and the chosen
 * album to subeImagen, which posts them as a form. The fields id, idAlbum, opcionSeleccionada and
 * photoFile carry state across these steps and are saved in the instance state so a recreated
 * Activity can finish the flow.
 */
package calronex.com.calronex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.json.JSONArray;
import org.json.JSONObject;

import calronex.com.calronex.Objetos.Album;

public class GaleriaActivity extends ActionBarActivity {

    ActionBar actionbar;
    ImageView imageView;
    ImageButton btnSubirFoto, btnRegistro, btnVerGaleria;
    String encodedImage;
    /**
     * User id read from preferences when the upload button is tapped; subeImagen sends it as
     * idUsuario.
     */
    int id;
    /**
     * Holds 1 after the camera is chosen and 2 after the gallery is chosen (dialog index plus
     * one); onActivityResult branches on it because both request codes below are equal.
     */
    int opcionSeleccionada;
    ArrayList<Album> albums;
    String mCurrentPhotoPath;
    /**
     * Shares the value 1 with RESULT_LOAD_IMG, so requestCode alone cannot tell camera results
     * from gallery results.
     */
    int REQUEST_IMAGE_CAPTURE = 1;
    int RESULT_LOAD_IMG = 1;
    /**
     * File the camera app writes into; onActivityResult decodes the photo from here rather than
     * from the returned intent.
     */
    File photoFile;
    /**
     * Size in kilobytes of the source image file, set by getImageSize.
     */
    int imageSize = 0;
    SharedPreferencesHelper sharedPreferencesHelper;
    String accessTokenSecret;
    String accessTokenTwitter;
    /**
     * Album chosen in menuSeleccionaAlbum, passed to subeImagen when the dialog's upload button is
     * pressed.
     */
    int idAlbum;
    ImageListAdapter adaptador;
    ArrayList<String> imagenes;

    /**
     * Invocado al crear la instancia de la Activity.
     *
     * @param savedInstanceState Objeto bundle propio de Android que mantiene un estado previamente guardado.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galeria);
        sharedPreferencesHelper = new SharedPreferencesHelper(this);
        // Restores what a pending camera or gallery result needs, since the Activity can be
        // destroyed while the other app is in front.
        if (savedInstanceState != null) {
            opcionSeleccionada = savedInstanceState.getInt("opcionSeleccionada");
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            idAlbum = savedInstanceState.getInt("idAlbum");
            id = savedInstanceState.getInt("id");
        }
        actionbar = getSupportActionBar();
        actionbar.setIcon(getResources().getDrawable(R.drawable.icono_actionbar));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionbar.setTitle(getString(R.string.action_galeria));

        btnSubirFoto = (ImageButton) findViewById(R.id.btnPhoto);
        btnRegistro = (ImageButton) findViewById(R.id.btnRegister);
        btnVerGaleria = (ImageButton) findViewById(R.id.btnGallery);

        btnSubirFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored id defaults to "-1" when absent, so an unregistered user fails the
                // positive check below and gets the registration toast.
                SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(
                        getResources().getString(R.string.pref_key_name_global),
                        getResources().getString(R.string.preferencia_id_usuario),
                        "-1");
                // Cached in the field now because subeImagen later sends this value; parseInt
                // throws if the stored value is not numeric.
                id = Integer.parseInt(idUsuario.getValue().toString());

                if (Integer.parseInt(idUsuario.getValue().toString()) > 0) {
                    // Starts the chain: on a successful response getAlbums fills albums and opens
                    // the album picker.
                    new getAlbums().execute();
                }
                else
                {
                    Toast.makeText(GaleriaActivity.this, getString(R.string.s_requiere_registro), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnRegistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(
                        getResources().getString(R.string.pref_key_name_global),
                        getResources().getString(R.string.preferencia_id_usuario),
                        "-1");

                // The inverse of the upload check: only a missing or non-positive id opens the
                // registration form.
                if (Integer.parseInt(idUsuario.getValue().toString()) <= 0) {
                    startActivity(new Intent(GaleriaActivity.this, FormularioRegistroGaleriaActivity.class));
                }
                else
                {
                    Toast.makeText(GaleriaActivity.this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnVerGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GaleriaActivity.this, AlbumsActivity.class));
            }
        });

    }

    /**
     * Guarda la opción, la foto y el álbum elegidos, que el resultado de la cámara o la galería
     * necesita si la Activity se recrea mientras están abiertas.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("opcionSeleccionada", opcionSeleccionada);
        outState.putSerializable("photoFile", photoFile);
        outState.putInt("idAlbum", idAlbum);
        outState.putInt("id", id);
    }


    /**
     * Invocado al cargar cualquier archivo de Menú relacionado a la AplicatioToolbar (en la parte superior).
     *
     * @param menu Objeto de tipo menu el cual se infla con los items de Menú.
     * @return Boolean que determina la exito/fracaso del procedimiento.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);


        return true;
    }

    /**
     * Invocado al hacer click en cualquier de las Opciones del menú general (AppMenuBar)
     *
     * @param item Objeto de tipo MenuItem que contiene el Item con la opcion que se seleccionó.
     * @return Boolean que determina la exito/fracaso del procedimiento.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        // Items are matched by their title text against string resources, not by id, so the menu's
        // titles must equal these strings exactly.
        if (item.getTitle().equals(getString(R.string.action_facebook))) {
            startActivity(new Intent(GaleriaActivity.this, Facebook_Post.class));
        }
        if (item.getTitle().equals(getString(R.string.action_twitter))) {
            startActivity(new Intent(GaleriaActivity.this, TwitterPostActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_podcast))) {
            startActivity(new Intent(GaleriaActivity.this, ProgramaActivity.class));

        }
        if (item.getTitle().equals(getString(R.string.action_galeria))) {
            startActivity(new Intent(GaleriaActivity.this, GaleriaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_quiniela))) {
            startActivity(new Intent(GaleriaActivity.this, QuinielaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_agenda))) {
            startActivity(new Intent(GaleriaActivity.this, AgendaActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_redes))) {
            startActivity(new Intent(GaleriaActivity.this, RedesActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_info))) {
            startActivity(new Intent(GaleriaActivity.this, About.class));
        }
        if (item.getTitle().equals(getString(R.string.action_chat))) {
            startActivity(new Intent(GaleriaActivity.this, ChatActivity.class));
        }
        if (item.getTitle().equals(getString(R.string.action_registro))) {
            SharedPreferencesHelper.SharedPreference idUsuario = sharedPreferencesHelper.getSharedPreference(
                    getResources().getString(R.string.pref_key_name_global),
                    getResources().getString(R.string.preferencia_id_usuario),
                    "-1");

            if (Integer.parseInt(idUsuario.getValue().toString()) <= 0) {
                startActivity(new Intent(GaleriaActivity.this, FormularioRegistroGaleriaActivity.class));
            }
            else
            {
                Toast.makeText(GaleriaActivity.this, getString(R.string.s_ya_registrado), Toast.LENGTH_LONG).show();
            }
        }
        // Ends the session and starts the login screen with NEW_TASK and CLEAR_TASK, which clears
        // the existing back stack so back cannot return here.
        if (item.getTitle().equals(getString(R.string.action_cerrar_sesion))) {
            Logout logout = new Logout(GaleriaActivity.this);
            logout.CierraSesion();
            finish();
            startActivity(new Intent(GaleriaActivity.this, LoginActivty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        // No branch returns early, so every selection also falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Allows the user to choose using which method he is going to send the image.
     */
    public void menuSubirFotografia()
    {
        final String[] items = {getString(R.string.s_tomar_foto), getString(R.string.s_seleccionar_galeria)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.s_selecciona_opcion));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Stores 1 for the camera and 2 for the gallery; onActivityResult relies on this
                // to tell the two results apart.
                opcionSeleccionada = item + 1;

                switch(item)
                {

                    case 0:     //Tomar foto cliente

                        // If no installed app can handle this intent, the tap does nothing.
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            photoFile = null;
                            // photoFile is reset to null just before this, so a failed creation
                            // leaves it null and the check below skips launching the camera.
                            try {
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                Toast.makeText(GaleriaActivity.this, getString(R.string.s_error_intentar_mas_tarde), Toast.LENGTH_SHORT).show();
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // With EXTRA_OUTPUT the camera writes the full-size photo into
                                // photoFile, which onActivityResult then decodes.
                                takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photoFile));
                                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                            }
                        }

                        break;

                    case 1: //Elegir de galeria cliente

                        // Opens the system picker over external images; the chosen item's content
                        // URI comes back in the result data.
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMG);

                        break;
                }


            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Allows the user to choose in which album will he send the upcoming photo.
     */
    public void menuSeleccionaAlbum()
    {

        // albums is filled by getAlbums.onPostExecute just before this call; an empty list shows
        // the error toast instead of an empty dialog.
        if(albums.size() != 0) {
            String[] items = new String[albums.size()];
            for (int i = 0; i < items.length; i++) {
                // Rows keep the order of albums, so the tapped index below selects the matching
                // album.
                items[i] = albums.get(i).getNombre();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.s_selecciona_album));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    idAlbum = albums.get(item).getId();
                    // The album is chosen first and the photo source second, so idAlbum is already
                    // set when the image comes back.
                    menuSubirFotografia();

                }
            });
            AlertDialog alert = builder.create();


            alert.show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.s_error_intentar_mas_tarde), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Método invocado al obtener un result a una Activity para obtener un Result.
     *
     * @param requestCode Id de la Activity desde la cual se pidio el Result.
     * @param resultCode  Id del Result que nos fue entregado.
     * @param data        Objeto de tipo Intent que contiene los datos que se regresaron en el Result de la actividad solicitada.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Both request codes are 1, so the branch is chosen by the option stored when the
            // source was picked.
            if (opcionSeleccionada == 1) {
                if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && photoFile != null) {

                    Bitmap bitmap;

                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), bmOptions);

                    // Must run before imageView is used, because abreDialogo assigns imageView
                    // from the new dialog's layout.
                    abreDialogo();
                    int width = 512;
                    // Keeps the aspect ratio at 512 pixels wide: a 3000x4000 photo gives 4000 ×
                    // 512 / 3000 = 682.67, truncated to 682.
                    int height = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    imageView.setImageBitmap(scaledBitmap);
                    // The full-size bitmap is encoded, not the preview. This whole method runs on
                    // the UI thread, so the dialog's upload click cannot be handled before
                    // encodedImage is set.
                    encodeImage(bitmap);
                    getImageSize(photoFile);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                }
            } else {
                if (opcionSeleccionada == 2) {
                    if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data) {

                        abreDialogo();
                        // Get the Image from data

                        Uri selectedImage = data.getData();
                        // Resolves the picked content URI to a file path through the DATA column;
                        // BitmapFactory and File then read that path.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Get the cursor
                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // Move to first row
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String imgDecodableString = cursor.getString(columnIndex);
                        cursor.close();

                        // Set the Image in ImageView after decoding the String
                        Bitmap bitmap = BitmapFactory.decodeFile(imgDecodableString);

                        int width = 512;
                        int height = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                        imageView.setImageBitmap(scaledBitmap);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // As in the camera branch, the unscaled bitmap is encoded and the source
                        // file's size is recorded.
                        encodeImage(bitmap);
                        File file = new File(imgDecodableString);
                        getImageSize(file);

                    }
                }
            }
        } catch (Exception e) {
            // Any failure in either branch ends here with a generic error toast. For example, a
            // null bitmap from an unreadable file makes getHeight throw.
            Toast.makeText(this, getString(R.string.s_error_intentar_mas_tarde), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Creates the image to be sent.
     *
     * @return The file created for its posterior use
     * @throws IOException
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds a unique number between this prefix and the .jpg suffix, so captures
        // within the same second get different names.
        String imageFileName = "LLOMY_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        // Depends on mCurrentPhotoPath being set just above, since galleryAddPic builds its URI
        // from it.
        galleryAddPic();
        return image;
    }

    /**
     * Makes the created image to be scanned on media so it remains stored 'permanently'.
     */
    public void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Parsing the "file:" string and taking its path strips the scheme, giving back the plain
        // absolute path.
        File f = new File(Uri.parse(mCurrentPhotoPath).getPath());
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        // Asks the media scanner to index the file so gallery apps list it.
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Encodes the photo given as a parameter.
     *
     * @param bitmap A bitmap object containing the user's photo.
     */
    private void encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is JPEG's maximum. Base64.DEFAULT inserts line breaks, which the form
        // encoding in subeImagen escapes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

    }

    /**
     * It gets the image size in kilobytes before its scaling.
     *
     * @param file
     */
    private void getImageSize(File file) {
        long tmp = file.length();
        // Integer division truncates: a 2,560,500-byte file gives 2500.
        int size = (int) (tmp / 1024);

        imageSize = Math.round(size);

    }

    /**
     * Abre una nueva vista de dialogo para poder enviar la imagen seleccionada por el usuario.
     */
    private void abreDialogo()
    {
        // A new dialog is built on each call, and imageView is reassigned to its preview view,
        // replacing any earlier one.
        final Dialog dialog = new Dialog(GaleriaActivity.this);

        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogo_subir_imagen);
            dialog.show();

            imageView = (ImageView) dialog.findViewById(R.id.imgImagenSubir);

            Button btnSubir = (Button) dialog.findViewById(R.id.btnGaleria_Subir);

            btnSubir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads id, encodedImage and idAlbum at click time, so the values set by the
                    // latest onActivityResult are the ones sent.
                    new subeImagen(id, encodedImage, GaleriaActivity.this, idAlbum).execute();
                    dialog.dismiss();
                }
            });
        }catch(Exception ex)
        {
            ;
        }
    }

    /**
     * Enum used for the getScreenSize method.
     */
    public enum ScreenSizeType{
        WIDTH,
        HEIGHT
    }

    /**
     * It gets the current device screen size.
     *
     * @param screenSizeType
     * @return An integer with the screen size.
     */
    private int getScreenSize(ScreenSizeType screenSizeType)
    {
        // Returned unchanged if the display cannot be read.
        int size = -1;

        try
        {
            Display display = getWindowManager().getDefaultDisplay();
            size = (screenSizeType == ScreenSizeType.WIDTH)? display.getWidth(): display.getHeight();
        }
        catch (Exception e)
        {

        }

        return size;
    }

    /**
     * Makes an asynchronous call to the API to get all the possible albums in the app.
     */
    private class getAlbums extends AsyncTask<Void, Void, Void>
    {
        /**
         * Parsed response; it stays null when the request throws or the status is not 200.
         */
        JSONObject jsonObject;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                String url = "http://www.gallery-service.example/Galeria/ObtenerAlbums";
                HttpGet httpget = new HttpGet(url);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);
                // Only a 200 response is parsed. Anything else shows the error toast, posted to
                // the UI thread because doInBackground runs on a worker thread.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity resEntity = response.getEntity();

                    String serverResponse = EntityUtils.toString(resEntity);
                    jsonObject = new JSONObject(serverResponse);

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GaleriaActivity.this, getString(R.string.s_error_intentar_mas_tarde), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (Exception ex) {
                // After a network or parse error jsonObject stays null, so the first access in
                // onPostExecute throws and its catch only logs.
                Log.e("Error", ex.getMessage());
            }

            return null;
        }

        /**
         * Al terminar el proceso asíncrono.
         * @param result Resultado del proceso asíncrono
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Expects a boolean result plus an albums array whose entries carry IdAlbum and
                // Nombre; a false result leaves the screen unchanged.
                if(jsonObject.getBoolean("result"))
                {
                    // A new list on each run replaces albums from an earlier tap.
                    albums = new ArrayList<Album>();
                    JSONArray arreglo = jsonObject.getJSONArray("albums");

                    for(int i = 0; i < arreglo.length(); i++)
                    {
                        Album album = new Album();
                        // jsonObject is reused for each entry, so after the loop it holds the last
                        // album rather than the response.
                        jsonObject = arreglo.getJSONObject(i);

                        album.setId(jsonObject.getInt("IdAlbum"));
                        album.setNombre(jsonObject.getString("Nombre"));

                        albums.add(album);
                    }

                    // onPostExecute runs on the UI thread, where showing the dialog is allowed.
                    menuSeleccionaAlbum();
                }
            }
            catch(Exception ex)
            {
                Log.e("RallyError", String.valueOf(ex.getMessage()));
            }
        }
    }


    /**
     * Posts the encoded image with the user and album ids, then reports the outcome in toasts. A
     * blocking progress dialog stays up while the post runs.
     */
    private class subeImagen extends AsyncTask<Void, Void, Void> {

        /**
         * Parallel lists: the key at each index pairs with the value at the same index, so both
         * must be filled in the same order.
         */
        ArrayList<String> parametersKeys;
        ArrayList<String> parametersValues;

        Context context;
        ProgressDialog progressDialog;
        JSONObject jsonObject;
        /**
         * These shadow the Activity's fields and keep the values given to the constructor.
         */
        int idusuario, idAlbum;
        String apiCallUrl, imagen;

        public subeImagen(int idusuario, String imagen, Context context, int idAlbum)
        {
            this.parametersKeys = new ArrayList<>();
            this.parametersValues = new ArrayList<>();
            this.idusuario = idusuario;
            this.idAlbum = idAlbum;
            this.imagen = imagen;
            this.context = context;
            this.progressDialog = new ProgressDialog(context);
            this.apiCallUrl = "http://www.gallery-service.example/Galeria/SubirFotografia";

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Any failure leaves jsonObject null; onPostExecute then throws, shows the
            // connection-error toast and dismisses the dialog.
            try
            {
                String url = apiCallUrl;
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> parameters = new ArrayList<>();

                // Zips the parallel lists filled in onPreExecute into form fields.
                for(int i = 0; i< parametersKeys.size(); i++)
                {
                    parameters.add(new BasicNameValuePair(parametersKeys.get(i), parametersValues.get(i)));
                }

                // Sent as URL-encoded form data, so the Base64 text is escaped in transit.
                httpPost.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                String serverResponse = EntityUtils.toString(httpEntity);
                jsonObject = new JSONObject(serverResponse);
            }
            catch(Exception ex){

            }

            return null;
        }



        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try
            {
                // result is read as text and compared to "true"; any other value shows the
                // server's msg instead.
                if(jsonObject.getString("result").equals("true"))
                {
                    Toast.makeText(context,
                            context.getString(R.string.s_has_subido_imagen_exito), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }

                // Dismissed on both paths, so the non-cancelable dialog closes whether or not the
                // response parsed.
                progressDialog.dismiss();
            }
            catch(Exception ex)
            {
                Toast.makeText(context, context.getString(R.string.s_error_conexion), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(context.getString(R.string.s_por_favor_espere));
            progressDialog.setTitle(context.getString(R.string.s_subiendo_imagen));
            // Not cancelable, so the user cannot dismiss it while the post is in flight.
            progressDialog.setCancelable(false);

            progressDialog.show();

            // Filled on the UI thread before doInBackground starts, in the order imagen,
            // idUsuario, idAlbum, matching the values below.
            parametersKeys.add("imagen");
            parametersKeys.add("idUsuario");
            parametersKeys.add("idAlbum");
            parametersValues.add(imagen);
            parametersValues.add(""+idusuario);
            parametersValues.add(""+idAlbum);

        }
    }
}
