/*
 * Shows the videos that VideoScanner found as a two-column grid, one tile per folder, and lets the
 * user delete or restore every listed file at once. Each onResume copies the scanner's
 * folder-to-paths map into the static image_path list, sorts it by file count and removes any
 * paths reported by a local "Deleted Paths" broadcast. It then takes each folder's first remaining
 * path as that folder's thumbnail. The adapter reads image_path by position for the counts and
 * passes that position to FolderActivity. Delete runs on the UI thread. Restore runs in an
 * AsyncTask that copies each path into MainActivity1.RESTORE_DIR and then shows the totals in a
 * toast.
 */
package selvivo.com.videodeletedrecover;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import selvivo.com.videodeletedrecover.Activitics.MainActivity1;

public class ListActivity extends AppCompatActivity {
    private LinearLayout loading_layout;
    private RecyclerView recyclerView;
    private RelativeLayout layout_ads_main_screen;
    /**
     * Taken from the launching intent, and used here only for the toasts in onCreate.
     */
    private int size = 0;
    private String sizekb;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private int count_copied = 0, count_error = 0;
    private LinearLayout select_all_btn, deselect_all_btn, delete_btn, restore_btn;
    /**
     * Only ever appended to, so paths from earlier broadcasts are removed again on every onResume.
     */
    private ArrayList<String> deleted_images = new ArrayList<>();
    private LinearLayout btn_layout, back_btn;
    private String selected_folder;
    private ArrayList<String> image_full_list = new ArrayList<>();
    /**
     * Static, so both lists are shared by every instance of this activity. An index into
     * image_path is the same as the adapter position sent to FolderActivity as the "position"
     * extra.
     */
    public static ArrayList<String> folder = new ArrayList<>();
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    private SimpleStringRecyclerViewAdapter rec_adapter;
    /**
     * After onResume this holds the same map object as VideoScanner.folderImage, not a copy.
     */
    private HashMap<String, ArrayList<String>> list = new HashMap<>();
    /**
     * onResume resets position_a to 0, and onBindViewHolder applies the count and selection
     * overlay only while it is 0.
     */
    private int position_a = 0, progress = 0;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The paths are not applied at once; the next onResume removes them from the folder
            // lists.
            deleted_images.addAll(intent.getStringArrayListExtra("Deleted List"));
        }
    };
    /**
     * A single flag for the whole grid: select all marks every tile, and there is no per-item
     * selection.
     */
    private boolean selected = false;
    private Toolbar toolbar;
    private ArrayList<String> thumbnail_list = new ArrayList<>();
    private InterstitialAd mInterstitialAd;
    private boolean isAdLoaded = false;
    int loadScreen = 0;


    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_activity);

        // A missing extra gives 0, which leads to the "No video found" toast below.
        size = getIntent().getIntExtra("size", 0);
        sizekb = getIntent().getStringExtra("sizekb");

        recyclerView = findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        select_all_btn = findViewById(R.id.select_all_btn);
        deselect_all_btn = findViewById(R.id.deselect_all_btn);
        btn_layout = findViewById(R.id.btn_layout);
        delete_btn = findViewById(R.id.delete_btn);
        restore_btn = findViewById(R.id.restore_btn);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ListActivity.this);
        editor = sharedPreferences.edit();
        // Stays hidden until select all is tapped, so delete and restore cannot be reached before
        // then.
        btn_layout.setVisibility(View.GONE);
        // A negative size matches neither branch, so no toast is shown.
        if (size == 0) {

            Toast.makeText(this, "No video found \ndata size : " + sizekb, Toast.LENGTH_SHORT).show();
        }
        if (size > 0) {

            Toast.makeText(this, size + " Video found \ndata size: " + sizekb,
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(ListActivity.this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            final String component = getClass().getName();
            position_a = 0;
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("Deleted Paths"));
            list = VideoScanner.folderImage;
            // The static lists are cleared before they are rebuilt, so a repeated resume does not
            // add duplicate folders.
            folder.clear();
            image_path.clear();
            thumbnail_list.clear();
            for (String key : list.keySet()) {
                // Folders with no paths are skipped, so each entry added here starts with at least
                // one path.
                if (list.get(key).size() > 0)
                    image_path.add(list.get(key));
            }
            // largest folders first
            Collections.sort(image_path, new Comparator<ArrayList<String>>() {
                @Override
                public int compare(final ArrayList<String> object1, final ArrayList<String> object2) {
                    // Sorts by size, largest first. With sizes 3 and 7, the result is 7 - 3 = 4,
                    // which is positive, so the seven-file list comes first.
                    return object2.size() - object1.size();
                }
            });
            // hasNext was already checked by the loop, so the inner check always passes and value
            // is always the next list.
            for (final Iterator<ArrayList<String>> iterator = image_path.iterator(); iterator.hasNext(); ) {

                ArrayList<String> value = new ArrayList<>();
                if (iterator.hasNext())
                    value = iterator.next();

                try {
                    for (String deleted_path : deleted_images) {
                        // value is the list object held in the scanner's map, so this removal also
                        // changes VideoScanner.folderImage.
                        value.remove(deleted_path);
                    }
                    // If every path in a folder was deleted, the folder stays in image_path but
                    // gets no thumbnail or folder entry.
                    if (value.size() > 0) {
                        // thumbnail_list and folder grow together, so each index refers to the
                        // same folder in both lists.
                        thumbnail_list.add(value.get(0));
                        String thumb = value.get(0);
                        String[] temp = thumb.split("/");
                        // Last path segment. For "/sd/Movies/clip.mp4" (length 19) the segment
                        // "clip.mp4" has length 8, so file_name_start is 11 and substring(11) gives
                        // "clip.mp4".
                        String file_name = temp[temp.length - 1];
                        int file_name_start = thumb.length() - file_name.length();
                        folder.add(thumb.substring(file_name_start));
                    }
                } catch (Exception ignored) {
                }
            }
            // This replaces the manager set in onCreate.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            // The item count comes from thumbnail_list, while onBindViewHolder reads image_path at
            // the same index.
            rec_adapter = new SimpleStringRecyclerViewAdapter(ListActivity.this, thumbnail_list);
            recyclerView.setAdapter(rec_adapter);
            // The listeners are set again on every resume; each new one replaces the previous one.
            select_all_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = true;
                    // Rebinds every tile so that onBindViewHolder redraws the check marks and tint
                    // with the new flag.
                    rec_adapter.notifyDataSetChanged();
                    btn_layout.setVisibility(View.VISIBLE);
                }
            });

            deselect_all_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected = false;
                    rec_adapter.notifyDataSetChanged();
                    btn_layout.setVisibility(View.GONE);
                }
            });

            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Deletes files from every folder in the grid, not just a chosen one.
                    deleteAll();
                }
            });

            restore_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A new task is needed on each tap because an AsyncTask instance can run only
                    // once.
                    new RestoreBackground().execute();

                }
            });



        } catch (Exception ignored) {
        }
    }

    /**
     * A file that is still there after delete() is not counted, so count is the number of files
     * that are gone.
     */
    private void deleteAll() {
        // Counts each path that no longer exists afterwards.
        int count = 0;
        final Iterator<ArrayList<String>> iterator = image_path.iterator();
        // every listed folder's files are deleted
        while (iterator.hasNext()) {

            ArrayList<String> value = iterator.next();
            for (String img : value) {
                File deleted_file = new File(img);
                // A path is skipped only if the delete fails and the file is still there. A path
                // that was already missing counts as deleted: delete() returns false, exists()
                // returns false, and it falls through.
                if (!deleted_file.delete() && deleted_file.exists()) {
                    continue;
                }
                // Asks the media scanner to rescan the path so that the media index drops the
                // deleted file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                        , Uri.fromFile(new File(img))));
                count++;
            }
        }
        // All three lists are cleared, so the grid shows empty until the next onResume rebuilds
        // it from the scanner's map.
        folder.clear();
        image_path.clear();
        thumbnail_list.clear();
        Toast.makeText(this, count + " file(s) deleted", Toast.LENGTH_SHORT).show();
        rec_adapter.notifyDataSetChanged();
    }

    /**
     * Copies a directory tree recursively and a file directly; dst is created with its own name,
     * not placed inside it.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    private void copyDirectory(File src, File dst) throws IOException {
        if (!dst.exists()) {
            // mkdir creates only the last directory level, so dst's parent must already exist.
            dst.mkdir();
        }

        // Each child keeps its name in the target tree, and copy recurses into subdirectories.
        for (String file : src.list()) {
            File src1 = new File(src, file);
            File dst1 = new File(dst, file);
            copy(src1, dst1);
        }
    }

    /**
     * Errors are printed, the partial copy is removed and the error is rethrown, so the caller
     * counts it.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        try (FileInputStream fis = new FileInputStream(sourceFile);
             FileOutputStream fos = new FileOutputStream(destFile)) {
            // Copies in 1024-byte chunks. read returns -1 at the end of the file, which ends the
            // loop.
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            // Sent only after the whole file is written, so the media scanner never sees a
            // half-written copy.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                    , Uri.fromFile(destFile)));

        } catch (Exception e) {
            e.printStackTrace();
            destFile.delete();
            throw e;
        }


    }

    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private final Context mContext;
        /**
         * Never assigned in the code shown, so it keeps its default of 0.
         */
        private int mBackground;
        private List<String> mValues;

        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {

            mValues = items;
            mContext = context;

        }

        @Override
        public int getItemCount() {
            // A null list is reported as an empty grid instead of an exception.
            try {
                return mValues.size();
            } catch (NullPointerException npe) {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            if (image_path.get(position).size() != 0) {
                // Always true after onResume, so the count and selection state are applied on each
                // bind.
                if (position_a == 0) {
                    viewHolder.countTextView.setText(image_path.get(position).size() + " Video files");
                    if (selected) {
                        viewHolder.check_img.setVisibility(View.VISIBLE);
                        // A tint with alpha 65 out of 255 dims a tile while it is marked as
                        // selected.
                        viewHolder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));


                    } else {
                        viewHolder.check_img.setVisibility(View.GONE);

                        // Setting a fully transparent filter clears the tint a recycled holder may
                        // still show from an earlier bind.
                        viewHolder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                    }
                }
            }
            // A new listener is made on each bind and captures this bind's position. A tap opens
            // FolderActivity only if that folder still has paths.
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        Intent newIntent = new Intent(ListActivity.this, FolderActivity.class);

                        try {
                            if (image_path.get(position).size() != 0) {
                                newIntent.putExtra("position", position);
                                startActivity(newIntent);
                            }
                        } catch (Exception ignored) {
                        }
                }

            });


            // Glide loads the thumbnail path into the tile, showing logomain2 until the load
            // finishes.
            Glide.with(viewHolder.mImageView.getContext())
                    .load(mValues.get(position))
                    .placeholder(R.drawable.logomain2)
                    .fitCenter()
                    .into(viewHolder.mImageView);
            // The count is set again here without any condition, so it is shown even when the
            // branch above is skipped.
            viewHolder.countTextView.setText(image_path.get(position).size() + " Video files");

        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView countTextView;
            public final ImageView check_img;
            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.image);
                countTextView = view.findViewById(R.id.folder_count);
                check_img = view.findViewById(R.id.check_img);
                // Hidden at creation; onBindViewHolder shows it while selected is true.
                check_img.setVisibility(View.GONE);
            }
            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * Copies every path in image_path into RESTORE_DIR on a worker thread, then shows the totals
     * on the UI thread.
     */
    private class RestoreBackground extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            // count_copied and count_error are reset in onPostExecute, after the toast shows them.
            for (int j = 0; j < image_path.size(); j++) {
                // Reads the static image_path and updates the counter fields from the worker
                // thread.
                ArrayList<String> pathList = image_path.get(j);
                for (int i = 0; i < pathList.size(); i++) {
                    File sourceFile = new File(pathList.get(i));
                    File dirTarget = new File(MainActivity1.RESTORE_DIR);
                    if (!dirTarget.exists()) {
                        dirTarget.mkdirs();
                    }
                    // The path is built by plain concatenation, so RESTORE_DIR must end with a
                    // separator. Each file is named from the current time in milliseconds plus
                    // ".mp4"; a name that is taken moves on by one, so no restored file is overwritten.
                    long name = System.currentTimeMillis();
                    // For example, if "1000.mp4" already exists, "1001.mp4" is tried next, and so
                    // on until a free name is found.
                    while (new File(MainActivity1.RESTORE_DIR + name + ".mp4").exists()) {
                        name++;
                    }
                    File destinationFile = new File(MainActivity1.RESTORE_DIR + name + ".mp4");
                    try {
                        copy(sourceFile, destinationFile);
                        // A path counts as copied only when copy returns normally; any thrown
                        // exception counts as an error instead.
                        count_copied++;
                    } catch (Exception ignored) {
                        count_error++;
                    }
                }

            }
        return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // With 3 copies and 1 error, %1$s becomes 3 and %2$s becomes the restore directory,
            // then a newline and "1", so the toast ends in "1 error(s)".
            Toast.makeText(ListActivity.this, String.format("Restore %1$s file(s) to %2$s error(s)", count_copied, MainActivity1.RESTORE_DIR + "\n    " + count_error), Toast.LENGTH_SHORT).show();
            count_copied = 0;
            count_error = 0;
            // Hides the buttons, but the selected flag stays as it was.
            btn_layout.setVisibility(View.GONE);

            // Rebinds all tiles with the current selection and count state.
            rec_adapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    private void showGBannerAds(ViewGroup layout) {
    }

}
