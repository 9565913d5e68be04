/*
 * Shows the images of one folder chosen in ListActivity_Image as a two-column grid, lets the user
 * tick images, and deletes or copies the ticked files. Tile clicks, select-all and deselect-all
 * keep the check flags in images, selected_path and selected_position in step, and the button bar
 * shows only while something is selected. Delete and restore first show an interstitial ad when
 * one is loaded, and loadScreen tells onAdClosed which action to run afterwards; with no ad ready
 * the action runs at once. On back, the deleted paths and the folder name are broadcast locally
 * under "Deleted Paths".
 */
package selvivo.com.videodeletedrecover;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import selvivo.com.videodeletedrecover.Activitics.MainActivity1;

public class FolderActivity_Image extends AppCompatActivity{
    private LinearLayout restore_btn,delete_btn,btn_layout,deselect_all_btn,select_all_btn;
    /**
     * Read only in onBackPressed; while it is false, going back clears selected_path.
     */
    private boolean clicked = false;
    /**
     * Number of files copied by the current restore; raised on the background thread and reset to
     * 0 after its toast.
     */
    private int count_copied = 0;
    private int count_error = 0;
    /**
     * Paths of this folder in the same order as images; tile clicks read folder.get(pos), so
     * deleteAll removes from both lists to keep their indexes aligned.
     */
    private ArrayList<String> folder = new ArrayList<>();
    private int folder_size = 0;
    private String folder_name;
    private LinearLayout loading_layout;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private RecyclerView recyclerView;
    /**
     * One entry per path with its check flag; the adapter is given this same list, so changes here
     * appear once setItems redraws.
     */
    private ArrayList<ImageObject> images = new ArrayList<>();
    private int progress = 0;
    /**
     * Every path deleted while this screen is open, gathered across several deletes and sent back
     * on back press.
     */
    private ArrayList<String> saved_selected_path = new ArrayList<>();
    private ArrayList<String> selected_path = new ArrayList<String>();
    /**
     * Indexes into images as they were when ticked; deleteAll sorts them and corrects for earlier
     * removals.
     */
    private ArrayList<Integer> selected_position = new ArrayList<Integer>();
    private InterstitialAd mInterstitialAd;
    private boolean isAdLoaded=false;
    /**
     * 1 means delete and 2 means restore: the action onAdClosed runs once the ad is dismissed.
     */
    int loadScreen=0;
    Dialog dialog;
    @Override
    public void onBackPressed()
    {

        // Unless clicked is set, the current selection is dropped; saved_selected_path is still
        // sent.
        if(!clicked)
        {
            selected_path.clear();
        }
        // Receivers registered for "Deleted Paths" get the deleted paths and the folder name so
        // they can update their own lists.
        Intent intent_send_msg = new Intent("Deleted Paths");
        intent_send_msg.putExtra("Deleted List",saved_selected_path);
        intent_send_msg.putExtra("folder_name",folder_name);
        LocalBroadcastManager.getInstance(FolderActivity_Image.this).sendBroadcast(intent_send_msg);
        finish();
        super.onBackPressed();
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity_image);
        initAd();
        delete_btn = findViewById(R.id.delete_btn);
        restore_btn = findViewById(R.id.restore_btn);
        btn_layout = findViewById(R.id.btn_layout);
        btn_layout.setVisibility(View.GONE);
        select_all_btn = findViewById(R.id.select_all_btn);
        deselect_all_btn = findViewById(R.id.deselect_all_btn);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));

        // A missing extra falls back to folder 0; the same index picks both the path list and the
        // folder name from ListActivity_Image.
        int position = getIntent().getIntExtra("position", 0);
        folder = ListActivity_Image.image_path.get(position);
        for(String temp: folder)
        {
            ImageObject imageObject=new ImageObject(temp,false);
            images.add(imageObject);
        }
        folder_name = ListActivity_Image.folder.get(position);

        // The adapter holds the images list itself, so the check flags the buttons change are the
        // ones it draws.
        rec_adapter = new SimpleStringRecyclerViewAdapter(this, images);
        folder_size = images.size();

        if(images.size() == 0)
        {
            Toast toast = Toast.makeText(FolderActivity_Image.this,"No image found!",Toast.LENGTH_LONG);
            toast.show();
        }
        recyclerView.setAdapter(rec_adapter);

        ////////////////////////////////////////////////////////////////
        ///if select all image click
        ////////////////////////////////////////////////////////////////

        select_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first means pressing select-all twice still lists each index and path
                // only once.
                selected_path.clear();
                selected_position.clear();

                for(int i=0;i<images.size();i++){

                    images.get(i).setCheck(true);
                    selected_path.add(images.get(i).getPath());
                    selected_position.add(i);
                }

                rec_adapter.setItems(images);
                btn_layout.setVisibility(View.VISIBLE);


            }
        });

        deselect_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_path.clear();
                selected_position.clear();

                for(int i=0;i<images.size();i++){

                    images.get(i).setCheck(false);
                }

                rec_adapter.setItems(images);
                btn_layout.setVisibility(View.GONE);

            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreen=1;
                // With an ad ready, deletion waits until onAdClosed; otherwise it runs now.
                if (isAdLoaded)
                {
                    displayInterstitial();
                }else {
                    deleteAll();
                }

            }
        });

        restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreen=2;
                if (isAdLoaded)
                {
                    displayInterstitial();
                }else {
                    new RestoreBackground().execute();
                }


            }
        });
    }

    private void deleteAll() {
        // Ascending order lets total, the number already removed, shift each later index down: for
        // ticked [1, 3, 4], index 1 is removed, then original 3 is read at 2 and original 4 also
        // at 2, since each removal moves later items down by one.
        Collections.sort(selected_position);
        int total = 0;
        // Each selected position is read from images, so a file that is still there after a
        // failed delete stays listed, unchecked and uncounted.
        for(int position: selected_position)
        {
            String temp = images.get(position - total).getPath();
            File file = new File(temp);
            // A failed delete whose file no longer exists still counts as deleted.
            if(!file.delete() && file.exists())
            {
                images.get(position - total).setCheck(false);
                continue;
            }
            // Scanning the deleted path lets the gallery drop it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(temp))));

            // folder is trimmed by value so that tile clicks, which read folder.get(pos), keep
            // matching images after the removal below.
            folder.remove(temp);
            images.remove(position - total);
            saved_selected_path.add(temp);

            total = total + 1;
        }
        rec_adapter.setItems(images);
        // total counts only the files actually removed.
        Toast toast = Toast.makeText(FolderActivity_Image.this,total + " file(s) deleted", Toast.LENGTH_SHORT);
        toast.show();
        selected_position.clear();
        selected_path.clear();
        btn_layout.setVisibility(View.GONE);
    }

    private void initAd() {
        // The ad unit id comes from resources; the listener tracks readiness in isAdLoaded and
        // runs the pending action when the ad is closed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_ad_interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                isAdLoaded=false;

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                isAdLoaded=true;

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The shown ad is used up: until the next one loads, delete and restore run at once.
                isAdLoaded=false;
                requestNewInterstitial();
                // loadScreen was set by the button that showed the ad; 1 runs the delete and 2 the
                // restore.
                if (loadScreen==1){
                    deleteAll();
                }else if (loadScreen==2){
                    new RestoreBackground().execute();
                }
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void displayInterstitial() {
        // Shows the ad only when the SDK reports it loaded.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Binds each ImageObject to a tile with its picture, a check mark and a tint; tapping a tile
     * toggles its flag and updates the activity's selection lists.
     */
    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private final Context mContext;
        private List<ImageObject> mValues;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;
            public final ImageView mImageView,check_img;
            public final LinearLayout des_layout;
            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.image);
                des_layout = view.findViewById(R.id.des_layout);
                // The description layout and check mark start hidden; onBindViewHolder shows the
                // mark for checked items.
                des_layout.setVisibility(View.GONE);
                check_img = view.findViewById(R.id.check_img);
                check_img.setVisibility(View.GONE);

            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<ImageObject> items) {
            mValues = items;
            mContext = context;
        }

        /**
         * Replaces the list and redraws every tile; callers pass images again, so in practice this
         * refreshes the check marks and removed tiles.
         */
        public void setItems(List<ImageObject> items) {
            this.mValues = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of an exception.
            try {
                return mValues.size();
            }
            catch (NullPointerException e)
            {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            // pos fixes the bound index for the click handler below; it stays in step because
            // setItems redraws all tiles after each removal.
            final int pos = position;
            if(images.get(position).isCheck())
            {
                holder.check_img.setVisibility(View.VISIBLE);
                // A translucent tint dims checked images; the all-zero colour removes it.
                holder.mImageView.setColorFilter(Color.argb(65,64,66,1));
            }
            else
            {
                holder.check_img.setVisibility(View.GONE);
                holder.mImageView.setColorFilter(Color.argb(0,0,0,0));
            }


            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mValues.get(pos).isCheck()) {
                        mValues.get(pos).setCheck(true);
                        holder.check_img.setVisibility(View.VISIBLE);
                        holder.mImageView.setColorFilter(Color.argb(65,64,66,1));
                        // The path is taken from folder at the same index as images, so the two
                        // lists must stay in the same order.
                        selected_path.add(folder.get(pos));
                        selected_position.add(pos);
                        if(selected_path.size() != 0) {
                            btn_layout.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // The bar is hidden first and shown again below if other items are still
                        // selected.
                        btn_layout.setVisibility(View.GONE);

                        mValues.get(pos).setCheck(false);
                        holder.check_img.setVisibility(View.GONE);
                        holder.mImageView.setColorFilter(Color.argb(0,0,0,0));
                        selected_path.remove(folder.get(pos));
                        // Integer.valueOf makes this remove the value pos, not the element at
                        // index pos.
                        selected_position.remove(Integer.valueOf(pos));

                        if(selected_path.size() != 0) {
                            btn_layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Glide loads the file path into the tile and shows the placeholder until the image is
            // ready.
            Glide.with(holder.mImageView.getContext())
                    .load(mValues.get(position).getPath())
                    .placeholder(R.drawable.logomain2)
                    .fitCenter()
                    .into(holder.mImageView);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_img, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Copies the selected files off the main thread, then on the main thread reports the count and
     * clears the selection; the images stay listed.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // selected_path is read from the background thread while the task runs.
            for(int i=0;i<selected_path.size();i++)
            {
                File from = new File(selected_path.get(i));

                File to_dir = new File(MainActivity1.RESTORE_DIR_Img);
                if(!to_dir.exists())
                {
                    to_dir.mkdirs();
                }
                // RESTORE_DIR_Img is joined by plain string concatenation, so it must end with a
                // path separator. Each copy is named after the current time in milliseconds with a
                // .jpg extension, whatever the source type; a name that is taken moves on by one, so
                // no restored image is overwritten.
                long name = System.currentTimeMillis();
                while(new File(MainActivity1.RESTORE_DIR_Img + name + ".jpg").exists())
                {
                    name++;
                }
                File to = new File(MainActivity1.RESTORE_DIR_Img + name + ".jpg");
                try {
                    copy(from,to);
                    // Only successful copies are counted; a failure skips on to the next file.
                    count_copied = count_copied + 1;
                }
                catch (Exception ignored){}

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The count includes only the copies that succeeded.
            Toast toast = Toast.makeText(FolderActivity_Image.this,  count_copied + " Images Restored to " + MainActivity1.RESTORE_DIR_Img+ "  Open Gallery and View", Toast.LENGTH_LONG);
            toast.show();
            // Reset so that the next restore counts from zero.
            count_copied = 0;
            selected_path.clear();
            selected_position.clear();
            btn_layout.setVisibility(View.GONE);

            for(int i=0;i<images.size();i++){

                images.get(i).setCheck(false);
            }

            rec_adapter.setItems(images);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }
    }

    public void copy(final File src, final File dst) throws IOException {
        // Directories are copied recursively through copyDirectory and files through copyFile.
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    private void copyDirectory(final File srcDir, final File dstDir) throws IOException {
        if (!dstDir.exists()) {
            // mkdir makes one level only; the parent already exists because the recursion creates
            // directories from the top down.
            dstDir.mkdir();
        }

        // Each entry keeps its name in the destination, and subdirectories recurse through copy.
        for (String file : srcDir.list()) {
            File src = new File(srcDir, file);
            File dst = new File(dstDir, file);
            copy(src, dst);
        }
    }


    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void copyFile(final File src, final File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop; try-with-resources closes both
            // streams.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Scanning the new copy makes it visible to the gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
        }
        catch (Exception e )
        {
            // The partial copy is removed and the error reaches the caller, which doesn't count it.
            e.printStackTrace();
            dst.delete();
            throw e;
        }
    }
}
