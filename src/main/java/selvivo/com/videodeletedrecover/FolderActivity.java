/*
 * Shows one video folder as a two-column grid of checkable thumbnails and lets the user delete the
 * checked files or copy them into MainActivity1.RESTORE_DIR. The folder's paths come from
 * ListActivity's static lists at the index given by the "position" extra, and the list is shared,
 * so deletions here shrink it there too. Taps and the select-all buttons keep selected_path and
 * selected_position in step with the check flags on images. Delete and restore first show an
 * interstitial ad when one is loaded and run the chosen action once it closes. Going back
 * broadcasts the deleted paths locally.
 */
package selvivo.com.videodeletedrecover;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

/**
 * One video folder of ListActivity: select its videos, then delete them or restore copies of them.
 */
public class FolderActivity extends AppCompatActivity {
    /**
     * btn_layout is shown only while something is selected.
     */
    private LinearLayout restore_btn, delete_btn, btn_layout, deselect_all_btn, select_all_btn;
    private int count_copied = 0;
    private ArrayList<String> folder = new ArrayList<>();
    private String folder_name;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private RecyclerView recyclerView;
    private ArrayList<ImageObject> images = new ArrayList<>();
    /**
     * Every path deleted during this visit, across several deletes; sent by onBackPressed.
     */
    private ArrayList<String> saved_selected_path = new ArrayList<>();
    /**
     * Selected paths and their grid positions, in tap order; select all rebuilds both from
     * scratch.
     */
    private ArrayList<String> selected_path = new ArrayList<String>();
    private ArrayList<Integer> selected_position = new ArrayList<Integer>();
    private InterstitialAd mInterstitialAd;
    /**
     * Set by the ad callbacks; decides whether a delete or restore waits for the ad.
     */
    private boolean isAdLoaded = false;
    /**
     * The action to run when the ad closes: 1 deletes, 2 restores.
     */
    int loadScreen = 0;

    @Override
    public void onBackPressed() {
        // Tells ListActivity which paths were deleted during this visit.
        Intent intent_send_msg = new Intent("Deleted Paths");
        intent_send_msg.putExtra("Deleted List", saved_selected_path);
        intent_send_msg.putExtra("folder_name", folder_name);
        LocalBroadcastManager.getInstance(FolderActivity.this).sendBroadcast(intent_send_msg);
        super.onBackPressed();
    }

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
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // folder is the list held in ListActivity.image_path, so deletes here show there too.
        int position = getIntent().getIntExtra("position", 0);
        // A missing extra falls back to the first folder.
        folder = ListActivity.image_path.get(position);
        for (String temp : folder) {
            images.add(new ImageObject(temp, false));
        }
        // Same index as image_path, so the name matches the paths just read.
        folder_name = ListActivity.folder.get(position);

        rec_adapter = new SimpleStringRecyclerViewAdapter(images);
        // An empty folder still gets its adapter, so the grid simply shows nothing.
        if (images.size() == 0) {
            Toast.makeText(FolderActivity.this, "No video found!", Toast.LENGTH_LONG).show();
        }
        recyclerView.setAdapter(rec_adapter);

        select_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_path.clear();
                selected_position.clear();
                for (int i = 0; i < images.size(); i++) {
                    images.get(i).setCheck(true);
                    selected_path.add(images.get(i).getPath());
                    selected_position.add(i);
                }
                // Same list object; this only redraws the cells with their new check marks.
                rec_adapter.setItems(images);
                btn_layout.setVisibility(View.VISIBLE);
            }
        });

        deselect_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_path.clear();
                selected_position.clear();
                for (int i = 0; i < images.size(); i++) {
                    images.get(i).setCheck(false);
                }
                rec_adapter.setItems(images);
                // Hidden because nothing is selected any more.
                btn_layout.setVisibility(View.GONE);
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreen = 1;
                // With an ad ready the delete waits for onAdClosed; otherwise it runs now.
                if (isAdLoaded) {
                    displayInterstitial();
                } else {
                    deleteAll();
                }
            }
        });

        restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreen = 2;
                if (isAdLoaded) {
                    displayInterstitial();
                } else {
                    new RestoreBackground().execute();
                }
            }
        });
    }

    private void deleteAll() {
        // Ascending positions: each removal shifts the later ones down by one. A video that is
        // still there after a failed delete stays listed, unchecked and uncounted.
        Collections.sort(selected_position);
        int total = 0;
        for (int position : selected_position) {
            // Positions [0, 2, 3] read items 0, then 2-1=1, then 3-2=1, because total counts the
            // removals so far; after a failed delete of item 2, item 3 is read at 3-1=2.
            String temp = images.get(position - total).getPath();
            File file = new File(temp);
            // A false return with the file already gone still counts as a delete.
            if (!file.delete() && file.exists()) {
                images.get(position - total).setCheck(false);
                continue;
            }
            // Lets the media scanner drop the removed file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            // Removes the path from the shared list, which keeps folder and images in the same
            // order for the tap handler.
            folder.remove(temp);
            images.remove(position - total);
            saved_selected_path.add(temp);
            total = total + 1;
        }
        rec_adapter.setItems(images);
        Toast.makeText(FolderActivity.this, total + " file(s) deleted", Toast.LENGTH_SHORT).show();
        selected_position.clear();
        selected_path.clear();
        btn_layout.setVisibility(View.GONE);
    }

    private void initAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_ad_interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                isAdLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isAdLoaded = true;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                isAdLoaded = false;
                // Loads the next ad before running the pending action, so a later delete or
                // restore can show it.
                requestNewInterstitial();
                if (loadScreen == 1) {
                    deleteAll();
                } else if (loadScreen == 2) {
                    new RestoreBackground().execute();
                }
            }
        });
        // The first ad starts loading with the screen; until it arrives, actions run without one.
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void displayInterstitial() {
        // Checks the ad itself, not only isAdLoaded, before showing it.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Always the activity's images list: the constructor and every setItems call here pass it.
         */
        private List<ImageObject> mValues;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView mImageView, check_img;

            public ViewHolder(View view) {
                super(view);
                mImageView = view.findViewById(R.id.image);
                // Folder cells show no description, and the check mark stays hidden until
                // showCheck sets it.
                view.findViewById(R.id.des_layout).setVisibility(View.GONE);
                check_img = view.findViewById(R.id.check_img);
                check_img.setVisibility(View.GONE);
            }
        }

        public SimpleStringRecyclerViewAdapter(List<ImageObject> items) {
            mValues = items;
        }

        public void setItems(List<ImageObject> items) {
            this.mValues = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            final int pos = position;
            // Reads images directly, which is the same list as mValues.
            showCheck(holder, images.get(position).isCheck());

            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos is fixed when the cell is bound; notifyDataSetChanged rebinds after a
                    // delete, so it then refers to the shifted items.
                    boolean check = !mValues.get(pos).isCheck();
                    mValues.get(pos).setCheck(check);
                    showCheck(holder, check);
                    if (check) {
                        // folder and images hold the same paths in the same order, so
                        // folder.get(pos) is this cell's path.
                        selected_path.add(folder.get(pos));
                        selected_position.add(pos);
                    } else {
                        selected_path.remove(folder.get(pos));
                        // Integer.valueOf makes this remove the value pos, not the element at
                        // index pos.
                        selected_position.remove(Integer.valueOf(pos));
                    }
                    // The action bar stays up while any path is selected.
                    btn_layout.setVisibility(selected_path.size() != 0 ? View.VISIBLE : View.GONE);
                }
            });

            Glide.with(holder.mImageView.getContext())
                    .load(mValues.get(position).getPath())
                    .placeholder(R.drawable.logomain2)
                    .fitCenter()
                    .into(holder.mImageView);
        }

        // A checked video shows the check mark and a semi-transparent tint.
        private void showCheck(ViewHolder holder, boolean check) {
            holder.check_img.setVisibility(check ? View.VISIBLE : View.GONE);
            // Alpha 0 clears the tint when unchecked.
            holder.mImageView.setColorFilter(check ? Color.argb(65, 64, 66, 1) : Color.argb(0, 0, 0, 0));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_img, parent, false);
            return new ViewHolder(view);
        }
    }

    private class RestoreBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // mkdirs creates the restore folder and any missing parents.
            File to_dir = new File(MainActivity1.RESTORE_DIR);
            if (!to_dir.exists()) {
                to_dir.mkdirs();
            }
            for (int i = 0; i < selected_path.size(); i++) {
                // Named like ListActivity's restore: the time in ms plus ".mp4", moved on past names taken.
                long name = System.currentTimeMillis();
                while (new File(MainActivity1.RESTORE_DIR + name + ".mp4").exists()) {
                    name++;
                }
                File to = new File(MainActivity1.RESTORE_DIR + name + ".mp4");
                try {
                    copy(new File(selected_path.get(i)), to);
                    // count_copied adds up across this run and is reset after the toast.
                    count_copied = count_copied + 1;
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Toast.makeText(FolderActivity.this, count_copied + " Videos Restored to " + MainActivity1.RESTORE_DIR, Toast.LENGTH_LONG).show();
            count_copied = 0;
            // The selection is cleared but the grid keeps every item, since restoring copies
            // rather than moves.
            selected_path.clear();
            selected_position.clear();
            btn_layout.setVisibility(View.GONE);
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setCheck(false);
            }
            rec_adapter.setItems(images);
        }
    }

    // A failed copy leaves no partial file and throws, so the restore doesn't count it.
    public void copy(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            // Copies 1 KB at a time; read returns -1 at the end, which stops the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            dst.delete();
            throw e;
        }
        // Reached only after a whole copy, so only finished files are announced to the media
        // scanner.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
    }
}
