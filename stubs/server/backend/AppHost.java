// The host's part of a run: starts the backend replacement, points the app at it and starts the app
// from its launcher activity under Robolectric (which plays the phone). Run by the README's start
// command; its name keeps it out of the test suite.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirex.checkstatusapp.CheckStatusApp;
import com.dalrirex.findmycar.DownloadManager;
import com.dalrirex.findmycar.SplashScreenActivity;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.configApp.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** Points every URL root of the app at the server: the setting that runs and tests use. */
    public static void pointAppAt(BackendServer server) {
        DownloadManager.URL_SERVER_ROOT = server.root();
        DownloadManager.URL_FAQ = server.root() + "faq/list";
        ConfigManager.URL_SERVER_ROOT = server.root();
        CheckStatusApp.URL_SERVER_ROOT = server.root();
    }

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(Consts.ACCESS_TOKEN_PUBLIC);
        pointAppAt(server);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(androidx.test.core.app.ApplicationProvider.getApplicationContext(), SplashScreenActivity.class);
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // follow the started activities until the app rests on one screen
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            } else if (!(activity instanceof SplashScreenActivity)) {
                break;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
        server.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
