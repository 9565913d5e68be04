/*
 * Base for the screen tests: each test gets a fresh temporary folder as external storage and a
 * paused executor for every AsyncTask. Helpers launch MainActivity1, follow started intents to the
 * next screen, and find, lay out and tap grid cells, reading check marks, counts and toasts from
 * the views. Every action helper calls runTasks, so the background work and its main-thread
 * results have finished before the next assertion.
 */
package selvivo.com.videodeletedrecover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import selvivo.com.videodeletedrecover.Activitics.MainActivity1;

/**
 * Runs the app from its launcher on a made-up external storage, with AsyncTasks run on demand.
 * The app's classes read Robolectric's clock, which stands still, so copies share a millisecond.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "selvivo.com.videodeletedrecover")
public abstract class ScreenTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * Holds each AsyncTask's background work until runTasks calls runAll.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void pointStorageAndTasks() {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    File file(String path) throws IOException {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        // Each file's bytes include its own path, so copies can be compared with their source.
        Files.write(file.toPath(), ("bytes of " + path).getBytes());
        return file;
    }

    /** Launches MainActivity1, taps one of its buttons and opens the screen that it starts. */
    <T extends Activity> ActivityController<T> start(int button, Class<T> screen) {
        // setup creates, starts and resumes the launcher, which sets the restore folders.
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.findViewById(button).performClick();
        return open(main, screen);
    }

    /** Opens the screen that from started last, after its background work has ended. */
    <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        runTasks();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the screen started last isn't the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the started intent carries its extras, such as "position".
        return Robolectric.buildActivity(screen, intent).setup();
    }

    void runTasks() {
        // Background work first, then the looper, where onPostExecute and posted messages run.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        runTasks();
    }

    /** The grid of a screen, laid out so that its cells exist. */
    RecyclerView grid(Activity activity) {
        RecyclerView grid = find(activity.getWindow().getDecorView());
        // A fixed 1080 by 4000 layout makes the grid create holders for its visible cells; without
        // it, findViewHolderForAdapterPosition finds none.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        RecyclerView found = null;
        // Depth first; the loop stops at the first RecyclerView found.
        for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    View cell(Activity activity, int position) {
        // Lays the grid out again on every call, so the holder reflects the latest data.
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    void tapCell(Activity activity, int position) {
        // Clicks the image view, which carries the cell's click listener.
        cell(activity, position).findViewById(R.id.image).performClick();
        runTasks();
    }

    boolean checked(Activity activity, int position) {
        return cell(activity, position).findViewById(R.id.check_img).getVisibility() == View.VISIBLE;
    }

    boolean barShown(Activity activity) {
        return activity.findViewById(R.id.btn_layout).getVisibility() == View.VISIBLE;
    }

    String count(Activity activity, int position) {
        return ((TextView) cell(activity, position).findViewById(R.id.folder_count)).getText().toString();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
