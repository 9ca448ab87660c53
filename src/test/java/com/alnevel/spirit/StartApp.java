package com.alnevel.spirit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: Robolectric plays the Android host. It starts the launcher
 * (or -Dspirit.activity=ClassName with -Dspirit.param=a,b,c as its "param" array) as Android would,
 * taps the views named by -Dspirit.tap=id1,id2 in turn, and saves what the screen shows to
 * -Dspirit.png (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Stands in for the sign-in step, not part of this app, that stores the device's values:
        // with P1/D0 set the home tab shows its fourth button.
        new DeviceInfo().putStoredString(RuntimeEnvironment.getApplication(), 1, 0, "1");
        String name = System.getProperty("spirit.activity", "LauncherActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
            Class.forName("com.alnevel.spirit." + name));
        String param = System.getProperty("spirit.param");
        if (param != null) intent.putExtra("param", param.split(",", -1));
        ActivityController<? extends Activity> controller =
            Robolectric.buildActivity(Class.forName("com.alnevel.spirit." + name).asSubclass(Activity.class), intent);
        Activity activity = controller.setup().get();
        settle();
        for (String id : System.getProperty("spirit.tap", "").split(",")) {
            if (id.isEmpty()) continue;
            activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
            settle();
        }
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("spirit.png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets the background loads finish and their results reach the screen. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
