package com.soltetix.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.soltetix.stubs.server.ServerReplacement;
import com.soltetix.stubs.wristband.Wristband;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (the host's part, no more): starts the server replacement and the stand-in wristband,
 * launches the manifest's launcher activity under Robolectric as Android would, then starts each
 * activity the app asks for, lets the main thread run the app's own work (network answers
 * included), writes a PNG of each screen shown to target/screens/ and prints the activity shown. It ends when the app stops
 * asking for new screens, i.e. waits for a person. Run by stubs/start (not part of `mvn test`:
 * the class name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    /** How long the app may run on its own after a screen is shown before it counts as settled. */
    private static final long SETTLE_MS = 3000;

    @Test
    public void start() throws Exception {
        ServerReplacement.start();
        // Bluetooth on, and the stand-in wristband (not yet bound) advertising nearby.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new Wristband().advertise();

        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        int n = 0;
        while (next != null && n < 20) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("[start] the app asks for " + next.getComponent().getClassName()
                        + ", which is not in the build yet");
                return;
            }
            Activity shown = Robolectric.buildActivity(type, next).setup().get();
            settle();
            n++;
            File png = new File(screens, String.format("%02d-%s.png", n, type.getSimpleName()));
            picture(shown, png);
            System.out.println("[start] shown: " + type.getName() + (shown.isFinishing() ? " (finished)" : "")
                    + " -> " + png.getPath());
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(shown).getNextStartedActivity();
            }
        }
        System.out.println("[start] the app waits for input on the last screen shown");
    }

    /** Runs the main thread's work, including answers that arrive from other threads, until quiet. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Draws the window's decor view onto a bitmap and saves it as PNG. */
    private static void picture(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
