/*
 * Drives the video list and folder screens against files placed in external storage before each
 * test: three videos in Movies, one in DCIM/x, and a picture and a text file that must not count.
 * Each test opens the list from the main screen's video button, then uses button clicks and cell
 * taps to select, delete and restore. It reads the outcome from the toast, the grid's item count,
 * per-folder counts and the files left on disk or copied into MainActivity1.RESTORE_DIR. The
 * folder screen reports its deletions to the list as a local broadcast named "Deleted Paths".
 */
package selvivo.com.videodeletedrecover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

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

public class VideoScreensTest extends ScreenTest {
    private File a, b, c, d;

    @Before
    public void videos() throws IOException {
        // Upper-case .MP4 and non-mp4 .mkv and .3gp files all count as video, while p.jpg and
        // notes.txt serve as the negatives.
        a = file("Movies/a.mp4");
        b = file("Movies/b.MP4");
        c = file("Movies/c.mkv");
        d = file("DCIM/x/d.3gp");
        file("Pictures/p.jpg");
        file("notes.txt");
    }

    private ActivityController<ListActivity> startList() {
        return start(R.id.video_btn, ListActivity.class);
    }

    private List<byte[]> restored() throws IOException {
        List<byte[]> restored = new ArrayList<>();
        // Every restored copy must carry an .mp4 name whatever its source extension, and
        // listFiles() returns null for a missing folder, so this is only called after a restore.
        for (File file : new File(MainActivity1.RESTORE_DIR).listFiles()) {
            assertTrue(file.getName().endsWith(".mp4"));
            restored.add(Files.readAllBytes(file.toPath()));
        }
        return restored;
    }

    @Test
    public void listShowsVideoFoldersLargestFirst() {
        ListActivity list = startList().get();

        // The 4 are a, b and c in Movies plus d in DCIM/x, giving two folders: Movies with 3 comes
        // before DCIM/x with 1.
        assertTrue(toast(), toast().startsWith("4 Video found \ndata size: 0 KB"));
        assertEquals(2, grid(list).getAdapter().getItemCount());
        assertEquals("3 Video files", count(list, 0));
        assertEquals("1 Video files", count(list, 1));
    }

    @Test
    public void emptyStorageFindsNoVideo() {
        for (File file : new File[]{a, b, c, d}) {
            file.delete();
        }
        ListActivity list = startList().get();

        // Only the picture and the text file remain, so the scan finds nothing and the grid stays
        // empty.
        assertEquals("No video found \ndata size : 0 KB", toast());
        assertEquals(0, grid(list).getAdapter().getItemCount());
    }

    @Test
    public void selectAllMarksEveryFolderAndDeselectAllClears() {
        ListActivity list = startList().get();

        click(list, R.id.select_all_btn);
        assertTrue(checked(list, 0) && checked(list, 1) && barShown(list));

        click(list, R.id.deselect_all_btn);
        assertFalse(checked(list, 0) || checked(list, 1) || barShown(list));
    }

    @Test
    public void deleteRemovesEveryListedFoldersFilesAndCountsOnlyThose() {
        ListActivity list = startList().get();
        click(list, R.id.select_all_btn);
        // Replacing c with a non-empty directory of the same name makes its deletion fail, because
        // File.delete cannot remove a directory with contents, so only a, b and d make up the 3.
        c.delete();
        new File(c, "kept").mkdirs();

        click(list, R.id.delete_btn);

        assertEquals("3 file(s) deleted", toast());
        assertFalse(a.exists() || b.exists() || d.exists());
        assertTrue(c.exists());
        // The grid is emptied even though one path survived.
        assertEquals(0, grid(list).getAdapter().getItemCount());
    }

    @Test
    public void restoreCopiesEveryListedVideoAndCountsAFailedOne() throws IOException {
        ListActivity list = startList().get();
        List<byte[]> sources = Arrays.asList(Files.readAllBytes(b.toPath()), Files.readAllBytes(c.toPath()),
                Files.readAllBytes(d.toPath()));
        // a vanishes after listing but stays selected, so from four entries its copy fails, giving
        // 3 successes and 1 error.
        a.delete();
        click(list, R.id.select_all_btn);

        click(list, R.id.restore_btn);

        assertEquals("Restore 3 file(s) to " + MainActivity1.RESTORE_DIR + "\n    1 error(s)", toast());
        // A second restore adds three more copies, 6 in all, each byte-equal to b, c or d, so
        // later copies do not overwrite earlier ones.
        click(list, R.id.select_all_btn);
        click(list, R.id.restore_btn);
        List<byte[]> restored = restored();
        assertEquals(6, restored.size());
        for (byte[] bytes : restored) {
            assertTrue(sources.stream().anyMatch(source -> Arrays.equals(source, bytes)));
        }
        assertFalse(barShown(list));
    }

    @Test
    public void folderRestoresTheSelectedVideos() throws IOException {
        ListActivity list = startList().get();
        // Tapping the list's first cell, Movies, opens the folder screen with its 3 videos.
        tapCell(list, 0);
        FolderActivity folder = open(list, FolderActivity.class).get();
        assertEquals(3, grid(folder).getAdapter().getItemCount());

        tapCell(folder, 0);
        assertTrue(checked(folder, 0) && barShown(folder));
        click(folder, R.id.restore_btn);

        assertEquals("1 Videos Restored to " + MainActivity1.RESTORE_DIR, toast());
        assertEquals(1, restored().size());
        // The copy must match, byte for byte, the first path of the first folder in
        // ListActivity.image_path.
        assertArrayEquals(Files.readAllBytes(new File(ListActivity.image_path.get(0).get(0)).toPath()), restored().get(0));
        // A restore clears the selection and hides the bar.
        assertFalse(checked(folder, 0) || barShown(folder));

        tapCell(folder, 1);
        // Two more selections restore 2 files, bringing RESTORE_DIR to 3.
        tapCell(folder, 2);
        click(folder, R.id.restore_btn);
        assertTrue(toast(), toast().startsWith("2 Videos Restored"));
        assertEquals(3, restored().size());
    }

    @Test
    public void folderDeletesTheSelectionAndBackUpdatesTheList() {
        ActivityController<ListActivity> list = startList();
        tapCell(list.get(), 0);
        ActivityController<FolderActivity> folder = open(list.get(), FolderActivity.class);
        final List<Intent> heard = new ArrayList<>();
        // The receiver captures the deleted paths the folder screen sends when it is left.
        LocalBroadcastManager.getInstance(folder.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("Deleted Paths"));

        File second = new File(ListActivity.image_path.get(0).get(1));
        tapCell(folder.get(), 1);
        tapCell(folder.get(), 2);
        // Tapping cell 2 twice toggles it back off, so only cell 1 stays selected.
        tapCell(folder.get(), 2);
        assertTrue(barShown(folder.get()));
        click(folder.get(), R.id.delete_btn);

        assertEquals("1 file(s) deleted", toast());
        assertFalse(second.exists());
        // The deletion shrinks the shared ListActivity.image_path entry in place, from 3 paths to
        // 2.
        assertEquals(2, ListActivity.image_path.get(0).size());
        assertEquals(2, grid(folder.get()).getAdapter().getItemCount());
        List<String> left = ListActivity.image_path.get(0);

        click(folder.get(), R.id.select_all_btn);
        click(folder.get(), R.id.deselect_all_btn);
        // Select all followed by deselect all leaves nothing selected, so this delete removes 0
        // files.
        click(folder.get(), R.id.delete_btn);
        assertEquals("0 file(s) deleted", toast());
        assertTrue(new File(left.get(0)).exists() && new File(left.get(1)).exists());

        folder.get().onBackPressed();
        // The broadcast arrives only after queued tasks run, and it carries just the one earlier
        // path, not anything from the empty delete.
        runTasks();
        assertEquals(Arrays.asList(second.getAbsolutePath()), heard.get(0).getStringArrayListExtra("Deleted List"));
        assertTrue(folder.get().isFinishing());
        // Pausing and resuming lets the list apply the deletion, so Movies now shows 2.
        list.pause().resume();
        assertEquals("2 Video files", count(list.get(), 0));
    }

    @Test
    public void deletedPathsBroadcastHidesThemWhenTheListResumes() {
        ActivityController<ListActivity> list = startList();

        Intent deleted = new Intent("Deleted Paths");
        deleted.putExtra("Deleted List", new ArrayList<>(Arrays.asList(a.getAbsolutePath(), c.getAbsolutePath())));
        LocalBroadcastManager.getInstance(list.get()).sendBroadcast(deleted);
        // Idling the main looper delivers the local broadcast before the list is paused and
        // resumed.
        shadowOf(Looper.getMainLooper()).idle();
        list.pause().resume();

        // Hiding a and c takes Movies from 3 to 1, and DCIM/x keeps its 1, so both cells read 1.
        assertEquals("1 Video files", count(list.get(), 0));
        assertEquals("1 Video files", count(list.get(), 1));
    }
}
