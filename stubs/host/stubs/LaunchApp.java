// Stand-in for the phone (host only, no app logic): starts the server replacement, opens the manifest's
// launcher activity under Robolectric, prints what each screen and its open dialog show, every new toast
// and download request, and saves a PNG screenshot of each screen. -Dclick=step1,step2,... is the user's
// input, step by step (taps, typing, dialog choices, the phone's gallery and camera, the mailbox); the
// README gives the steps' forms. The phone's gallery and camera answer with pictures of the data folder.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    private Application app;
    private StubServer servidor;
    private File datos;
    private int screen;
    private int toasts;
    private long descargas;
    /** Dialogs shown before the current screen opened belong to earlier screens. */
    private int dialogosAnteriores;
    /** The last intent that the app sent outside itself (the gallery, the camera, a link). */
    private Intent fuera;

    @Test
    public void launch() throws Exception {
        datos = new File(System.getProperty("stubs.data"));
        servidor = StubServer.start(datos);
        app = RuntimeEnvironment.getApplication();
        // Robolectric's MediaPlayer plays nothing: it is told that every program lasts 3:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        instalarGaleriaYCamara(app);

        Activity activity = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String clicks = System.getProperty("click", "");
        for (String step : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            System.out.println("step " + step);
            paso(activity, step.trim());
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                fuera = next;
                System.out.println("opens outside the app: " + next.getAction() + " " + next.getDataString());
            }
            activity = next == null || next.getComponent() == null ? print(activity) : show(next);
        }
    }

    /** The phone's media store and a camera app that ACTION_IMAGE_CAPTURE finds. */
    public static void instalarGaleriaYCamara(Context context) {
        Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "telefono.camara";
        camara.activityInfo.name = "telefono.camara.Camara";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
    }

    /** One step of the user's input: see the README for its forms. */
    private void paso(Activity activity, String step) throws Exception {
        Dialog dialogo = dialogo();
        int igual = step.indexOf('=');
        String nombre = igual < 0 ? step : step.substring(0, igual);
        String valor = igual < 0 ? null : step.substring(igual + 1);
        if (step.startsWith("menu:")) {
            activity.onOptionsItemSelected(new RoboMenuItem().setTitle(app.getString(id(step.substring(5), "string"))));
        } else if (step.equals("positive") || step.equals("negative")) {
            dialogo.findViewById(step.equals("positive") ? android.R.id.button1 : android.R.id.button2).performClick();
        } else if (step.startsWith("item#")) {
            ListView lista = (ListView) vistas(dialogo.getWindow().getDecorView(), v -> v instanceof ListView).get(0);
            int n = Integer.parseInt(step.substring(5));
            lista.performItemClick(lista.getChildAt(n - lista.getFirstVisiblePosition()), n, lista.getItemIdAtPosition(n));
        } else if (nombre.equals("pick")) {
            // The gallery hands back a media-store Uri whose DATA column is that picture's path.
            File foto = new File(datos, valor);
            Medios.archivos.add(foto.getAbsolutePath());
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Medios.archivos.size() - 1);
            shadowOf(activity).receiveResult(fuera, Activity.RESULT_OK, new Intent().setData(uri));
        } else if (nombre.equals("camera")) {
            Uri salida = fuera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(new File(datos, valor).toPath(), new File(salida.getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            shadowOf(activity).receiveResult(fuera, Activity.RESULT_OK, new Intent());
        } else if (nombre.equals("dialog")) {
            // The user reads the mailed code in the mailbox.
            String texto = valor.startsWith("code:") ? servidor.codeFor(valor.substring(5)) : valor;
            ((EditText) vistas(dialogo.getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText(texto);
        } else {
            int hash = nombre.indexOf('#');
            int vista = id(hash < 0 ? nombre : nombre.substring(0, hash), "id");
            List<View> halladas = dialogo == null ? new ArrayList<>() : vistas(dialogo.getWindow().getDecorView(), v -> v.getId() == vista);
            if (halladas.isEmpty()) {
                halladas = vistas(activity.getWindow().getDecorView(), v -> v.getId() == vista);
            }
            int n = hash < 0 ? 0 : Integer.parseInt(nombre.substring(hash + 1));
            if (n >= halladas.size()) {
                throw new IllegalArgumentException("only " + halladas.size() + " views " + nombre.replaceFirst("#.*", "") + " are shown");
            }
            View v = halladas.get(n);
            if (valor != null) {
                ((TextView) v).setText(valor);
            } else {
                v.performClick();
            }
        }
    }

    private int id(String nombre, String tipo) {
        int id = app.getResources().getIdentifier(nombre, tipo, app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no " + tipo + " named " + nombre);
        }
        return id;
    }

    /** The views under root that the filter accepts, in the order they are drawn. */
    private static List<View> vistas(View root, Predicate<View> filtro) {
        List<View> halladas = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE && filtro.test(root)) {
            halladas.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            halladas.addAll(vistas(((ViewGroup) root).getChildAt(i), filtro));
        }
        return halladas;
    }

    /** The dialog on top of the current screen, or null. */
    private Dialog dialogo() {
        List<Dialog> mostrados = ShadowDialog.getShownDialogs();
        for (int i = mostrados.size() - 1; i >= dialogosAnteriores; i--) {
            if (mostrados.get(i).isShowing()) {
                return mostrados.get(i);
            }
        }
        return null;
    }

    private Activity show(Intent intent) throws Exception {
        dialogosAnteriores = ShadowDialog.getShownDialogs().size();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        Intent next = shadowOf((Application) activity.getApplication()).getNextStartedActivity();
        return next != null && activity.isFinishing() ? show(next) : print(activity);
    }

    /** Lets time pass, so that the app's background work and the answers it waits for arrive. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private Activity print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(root);
        Dialog dialog = dialogo();
        if (dialog != null) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        List<Toast> mostrados = shadowOf(app).getShownToasts();
        Field texto = ShadowToast.class.getDeclaredField("text");
        texto.setAccessible(true);
        for (; toasts < mostrados.size(); toasts++) {
            System.out.println("toast: " + texto.get(Shadow.extract(mostrados.get(toasts))));
        }
        ShadowDownloadManager gestor = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (; descargas < gestor.getRequestCount(); descargas++) {
            DownloadManager.Request pedido = gestor.getRequest(descargas);
            System.out.println("download: " + shadowOf(pedido).getUri() + " -> " + shadowOf(pedido).getDestination());
        }
        File png = new File("target/launch/" + (++screen) + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (dialog != null) {
            dialog.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        return activity;
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            boolean marcado = view instanceof CompoundButton && ((CompoundButton) view).isChecked();
            System.out.println("  " + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + ": "
                    + (marcado ? "[x] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The phone's media store, as far as the app reaches it: a picture that the gallery handed back
     * gives its path in the DATA column, and the scan of a file that an app hands to the camera
     * (Android does this for apps that target SDK 22) answers with that file's own Uri.
     */
    public static class Medios extends ContentProvider {

        static final List<String> archivos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {archivos.get((int) ContentUris.parseId(uri))});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle respuesta = new Bundle();
            if (method.equals("scan_file")) {
                respuesta.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            }
            return respuesta;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
