/*
 * Lists the image folders from VideoScanner.folderImage_Img as a two-column grid, each cell
 * showing the folder's first image and its file count. onResume rebuilds the static folder and
 * image_path lists from that map, drops empty folders, sorts by size and creates a new adapter.
 * Tapping a cell opens FolderActivity_Image with the cell's index as the "position" extra.
 */
package selvivo.com.videodeletedrecover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The image folders found by the last image scan, largest first; a tapped folder opens
 * FolderActivity_Image.
 */
public class ListActivity_Image extends AppCompatActivity {
    /**
     * Index-aligned with image_path: entry i names folder i. Both are static so the folder screen
     * can read them by index.
     */
    public static ArrayList<String> folder = new ArrayList<>();
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole content view is this grid, built in code.
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        setContentView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume, so the images FolderActivity_Image deleted from these shared
        // lists are gone from the counts.
        folder.clear();
        image_path.clear();
        for (ArrayList<String> value : VideoScanner.folderImage_Img.values()) {
            // Folders emptied since the scan drop out here.
            if (value.size() > 0)
                image_path.add(value);
        }
        // largest folders first
        Collections.sort(image_path, new Comparator<ArrayList<String>>() {
            @Override
            public int compare(final ArrayList<String> object1, final ArrayList<String> object2) {
                // Descending by size; sizes are never negative, so the subtraction can't overflow.
                return object2.size() - object1.size();
            }
        });
        // As in ListActivity: the last path segment of the folder's first file.
        for (ArrayList<String> value : image_path) {
            String thumb = value.get(0);
            String[] temp = thumb.split("/");
            // For ".../Pictures/a.jpg" the last segment "a.jpg" has 5 characters, so the substring
            // is the last 5 characters, "a.jpg".
            folder.add(thumb.substring(thumb.length() - temp[temp.length - 1].length()));
        }
        // A new adapter each resume reads the rebuilt lists.
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter());
    }

    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return image_path.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            viewHolder.countTextView.setText(image_path.get(position).size() + " Image files");
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent newIntent = new Intent(ListActivity_Image.this, FolderActivity_Image.class);
                    // position is the index into the static lists, which stay as they are until
                    // the next resume.
                    newIntent.putExtra("position", position);
                    startActivity(newIntent);
                }
            });
            // The first path serves as the folder's thumbnail; no list here is empty, since empty
            // ones were skipped.
            Glide.with(viewHolder.mImageView.getContext())
                    .load(image_path.get(position).get(0))
                    .placeholder(R.drawable.logomain2)
                    .fitCenter()
                    .into(viewHolder.mImageView);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView mImageView;
            public final TextView countTextView;

            public ViewHolder(View view) {
                super(view);
                mImageView = view.findViewById(R.id.image);
                countTextView = view.findViewById(R.id.folder_count);
                // Folder cells have no selection, so the check mark is hidden.
                view.findViewById(R.id.check_img).setVisibility(View.GONE);
            }
        }
    }
}
