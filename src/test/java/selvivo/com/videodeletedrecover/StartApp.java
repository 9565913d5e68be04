/*
 * Launches the app's launcher activity under Robolectric with native graphics, as a home-screen
 * tap would. It then draws the activity's window into a 1080×1920 PNG and prints every visible
 * text in the view tree. External storage is set first, so the activity sees that folder from the
 * moment it is created.
 */
package selvivo.com.videodeletedrecover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The start, not a test (surefire's default run leaves it out): launches the app's launcher
 * activity as Android would, with external storage at -Dstorage, saves a screenshot to
 * -Dscreenshot (default target/start.png) and prints the texts shown.
 * mvn -q test -Dtest=StartApp -Dstorage=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // A relative folder resolves against the working directory, and with no -Dstorage the
        // target folder serves as external storage.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage", "target")).toAbsolutePath());
        Context context = RuntimeEnvironment.getApplication();
        // This is the intent the launcher would fire for this package, and its component names the
        // activity class to build.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before they are drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 1080×1920 gives the decor view the same size as the
        // bitmap it is drawn into.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("screenshot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + ", screenshot " + png);
        printTexts(screen);
    }

    /**
     * Walks the tree depth first, printing a parent before its children, and prints each TextView
     * (buttons included, since Button extends TextView) whose own visibility is VISIBLE, even one
     * inside a hidden parent.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        }
        // Because the instanceof test sits in the loop condition, a leaf view runs zero
        // iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
