// Stand-in for the phone (host only, no app logic): starts the server replacement, opens the manifest's
// launcher activity under Robolectric, prints what each screen shows and saves a PNG screenshot of it.
// -Dclick=id1,menu:action_x,... taps those views or options-menu items (by their title string) in turn,
// following each screen that a tap opens.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    private int screen;
    private int toasts;

    @Test
    public void launch() throws Exception {
        StubServer.start(new File(System.getProperty("stubs.data")));
        // Robolectric's MediaPlayer plays nothing: it is told that every program lasts 3:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String clicks = System.getProperty("click", "");
        for (String name : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            System.out.println("tap " + name);
            if (name.startsWith("menu:")) {
                activity.onOptionsItemSelected(new RoboMenuItem().setTitle(
                        app.getString(app.getResources().getIdentifier(name.substring(5), "string", app.getPackageName()))));
            } else {
                activity.findViewById(app.getResources().getIdentifier(name.trim(), "id", app.getPackageName())).performClick();
            }
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("opens outside the app: " + next.getAction() + " " + next.getDataString());
            }
            activity = next == null || next.getComponent() == null ? print(activity) : show(next);
        }
    }

    private Activity show(Intent intent) throws Exception {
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target/launch/" + (++screen) + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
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
            System.out.println("  " + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
