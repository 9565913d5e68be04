/*
 * Drives the image path end to end: the launcher's image button, the folder list and one folder's
 * screen, on files made in the temporary storage. Setup makes two images in Pictures, one in
 * Camera, a video and an empty folder, then records Pictures' two image paths, the largest folder
 * coming first. The tests check the list's order and counts, checking and unchecking cells,
 * restoring copies and deleting with one file that can't be removed.
 */
package selvivo.com.videodeletedrecover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selvivo.com.videodeletedrecover.Activitics.MainActivity1;

public class ImageScreensTest extends ScreenTest {
    private ActivityController<ListActivity_Image> list;
    private FolderActivity_Image folder;
    private File first, second;

    @Before
    public void openPicturesFolder() throws IOException {
        file("Pictures/a.jpg");
        file("Pictures/b.png");
        file("Camera/c.jpeg");
        file("Movies/v.mp4");
        // Neither an empty folder nor the .mp4 may show up among image folders.
        new File(storage.getRoot(), "Empty").mkdirs();
        list = start(R.id.image_btn, ListActivity_Image.class);
        first = new File(ListActivity_Image.image_path.get(0).get(0));
        second = new File(ListActivity_Image.image_path.get(0).get(1));
    }

    private void openFolder() {
        // Opens Pictures, the two-file folder at index 0.
        tapCell(list.get(), 0);
        folder = open(list.get(), FolderActivity_Image.class).get();
    }

    @Test
    public void listShowsImageFoldersLargestFirst() {
        // Only Pictures and Camera count: the video and the empty folder don't.
        assertEquals(2, grid(list.get()).getAdapter().getItemCount());
        assertEquals("2 Image files", count(list.get(), 0));
        assertEquals("1 Image files", count(list.get(), 1));
        assertEquals(new File(storage.getRoot(), "Pictures"), first.getParentFile());
    }

    @Test
    public void tapsAndSelectAllToggleTheSelectionAndTheBar() {
        openFolder();
        assertEquals(2, grid(folder).getAdapter().getItemCount());
        assertFalse(barShown(folder));

        tapCell(folder, 0);
        tapCell(folder, 1);
        assertTrue(checked(folder, 0) && checked(folder, 1) && barShown(folder));
        tapCell(folder, 0);
        // Unchecking one of two leaves the bar up; unchecking the last one hides it.
        assertTrue(!checked(folder, 0) && barShown(folder));
        tapCell(folder, 1);
        assertFalse(checked(folder, 1) || barShown(folder));

        click(folder, R.id.select_all_btn);
        assertTrue(checked(folder, 0) && checked(folder, 1) && barShown(folder));
        click(folder, R.id.deselect_all_btn);
        assertFalse(checked(folder, 0) || checked(folder, 1) || barShown(folder));
    }

    @Test
    public void restoreCopiesTheSelectedImages() throws IOException {
        openFolder();
        tapCell(folder, 0);

        click(folder, R.id.restore_btn);

        assertTrue(toast(), toast().startsWith("1 Images Restored to " + MainActivity1.RESTORE_DIR_Img));
        File[] restored = new File(MainActivity1.RESTORE_DIR_Img).listFiles();
        assertEquals(1, restored.length);
        // The copy keeps the .jpg suffix and the bytes of the first image.
        assertTrue(restored[0].getName().endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(restored[0].toPath()));
        assertFalse(checked(folder, 0) || barShown(folder));

        click(folder, R.id.select_all_btn);
        click(folder, R.id.restore_btn);
        assertTrue(toast(), toast().startsWith("2 Images Restored"));
        // The clock stands still, so these two copies and the first share a millisecond; three
        // files mean each got its own name.
        assertEquals(3, new File(MainActivity1.RESTORE_DIR_Img).listFiles().length);
    }

    @Test
    public void deleteRemovesTheSelectionButKeepsAFileThatStays() {
        openFolder();
        final List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(folder).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("Deleted Paths"));
        tapCell(folder, 1);
        // Taps in reverse order, so the selection is not in ascending order.
        tapCell(folder, 0);
        first.delete();
        // Replaces the first image with a non-empty folder of the same name, which File.delete
        // can't remove.
        new File(first, "kept").mkdirs();

        click(folder, R.id.delete_btn);

        assertEquals("1 file(s) deleted", toast());
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(1, grid(folder).getAdapter().getItemCount());
        assertFalse(checked(folder, 0) || barShown(folder));

        folder.onBackPressed();
        // LocalBroadcastManager delivers on the main looper, so the looper has to run before the
        // receiver hears anything.
        runTasks();
        assertEquals(Arrays.asList(second.getAbsolutePath()), heard.get(0).getStringArrayListExtra("Deleted List"));
        assertEquals(ListActivity_Image.folder.get(0), heard.get(0).getStringExtra("folder_name"));
        // A pause and resume rebuilds the list, which now counts the one image left.
        list.pause().resume();
        assertEquals("1 Image files", count(list.get(), 0));
    }
}
