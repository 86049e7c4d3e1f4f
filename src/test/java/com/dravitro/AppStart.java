package com.dravitro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.dravitro.activities.SplashScreen;
import com.dravitro.util.AppSettings;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServers;

/**
 * Starts the app as a launcher tap does: the manifest's launcher activity under Robolectric, with
 * the server replacements running on this machine. It follows the screens that the app starts for
 * a while, then prints which screen is open and its texts, and saves a screenshot of it in
 * target/screenshots. Not a test (surefire leaves it out); run it with the command in README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServers servers = StubServers.start(StubServers.STORE_PORT, StubServers.COUPONS_PORT, StubServers.WALLET_PORT);
        try {
            // The host installs the content providers that the app's libraries declare.
            Robolectric.setupContentProvider(PicassoProvider.class);
            String card = System.getProperty("card");
            if (card != null) {
                // A registered user: the card, the accepted terms and this version, as registration leaves them.
                Context context = RuntimeEnvironment.getApplication();
                AppSettings.getInstance().setCustomerCredential(context, card);
                AppSettings.getInstance().setTermsAndConditions(context, true);
                AppSettings.getInstance().setApplicationVersion(context,
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            }
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = open(launch);
            for (int step = 0; step < 20; step++) {
                for (int i = 0; i < 10; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    Thread.sleep(100);
                }
                // A splash that is not finishing yet still starts the next screen from its worker thread.
                boolean splashWaiting = screen instanceof SplashScreen && !screen.isFinishing();
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    screen = open(next);
                } else if (next != null) {
                    System.out.println("Asks the system for " + next.getAction());
                    break;
                } else if (!splashWaiting) {
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            View root = screen.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Screen: " + screen.getClass().getName());
            System.out.println("Texts:" + texts);
            System.out.println("Screenshot: " + screenshot(screen, root));
        } finally {
            servers.stop();
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Opening " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String screenshot(Activity screen, View root) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
