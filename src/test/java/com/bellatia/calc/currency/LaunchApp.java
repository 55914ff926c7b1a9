package com.bellatia.calc.currency;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.utils.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: starts the app's MainActivity under Robolectric and saves what its window shows in
 * target/screens/&lt;menu&gt;.png. With -Dmenu=NAME (a CalcMenu name) the app's own "setting_on_launch"
 * is set to NAME first, as a user would set it, and the app starts again so that it reads it.
 *
 *     mvn -q test -Dtest=LaunchApp [-Dmenu=LOAN]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Statics.resetDatabase();
        String menu = System.getProperty("menu", "");
        if (!menu.isEmpty()) {
            Application app = (Application) RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("setting_on_launch", menu).commit();
            app.onCreate();
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, Application.sStartMenuName + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("LaunchApp: " + activity.contentFragment.getScreenName() + " -> " + png.getAbsolutePath());
    }
}
