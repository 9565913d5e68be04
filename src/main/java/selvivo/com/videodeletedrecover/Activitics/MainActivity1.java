/*
 * Launcher screen that sets the two restore folders under external storage and starts a background
 * scan when either button is tapped. Each ScanBackground walks external storage through
 * VideoScanner.scan with the tapped button's suffix list, and for a video scan it also counts the
 * files and sums their sizes. Back on the main thread it stores the result in VideoScanner's
 * static map for that kind and opens ListActivity or ListActivity_Image, which read those maps.
 */
package selvivo.com.videodeletedrecover.Activitics;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import selvivo.com.videodeletedrecover.ListActivity;
import selvivo.com.videodeletedrecover.ListActivity_Image;
import selvivo.com.videodeletedrecover.R;
import selvivo.com.videodeletedrecover.VideoScanner;

/**
 * The launcher: scans external storage for videos or images and opens the matching folder list.
 */
public class MainActivity1 extends AppCompatActivity {
    // Both end with a separator: the screens append a file name to them.
    public static String RESTORE_DIR;
    public static String RESTORE_DIR_Img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        // Static so the folder screens can build restore targets from them; they stay null until
        // this onCreate has run.
        RESTORE_DIR = Environment.getExternalStorageDirectory() + "/RestoredVideos/";
        RESTORE_DIR_Img = Environment.getExternalStorageDirectory() + "/RestoredImages/";

        findViewById(R.id.video_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task per tap, so count and bytes start at zero for every scan.
                new ScanBackground(VideoScanner.VIDEO_TYPES).execute();
            }
        });

        findViewById(R.id.image_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ScanBackground(VideoScanner.IMAGE_TYPES).execute();
            }
        });
    }

    private class ScanBackground extends AsyncTask<Void, Void, HashMap<String, ArrayList<String>>> {
        private final String[] types;
        /**
         * Filled in doInBackground and read in onPostExecute, which runs after it.
         */
        private int count = 0;
        private long bytes = 0;

        ScanBackground(String[] types) {
            this.types = types;
        }

        @Override
        protected HashMap<String, ArrayList<String>> doInBackground(Void... params) {
            HashMap<String, ArrayList<String>> found =
                    VideoScanner.scan(Environment.getExternalStorageDirectory(), types);
            // Only the video list shows the count and size, so an image scan reads no file sizes.
            if (types != VideoScanner.VIDEO_TYPES) {
                return found;
            }
            for (ArrayList<String> paths : found.values()) {
                for (String path : paths) {
                    count++;
                    bytes += new File(path).length();
                }
            }
            return found;
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<String>> found) {
            super.onPostExecute(found);
            // Compares references, which works because the buttons pass the VideoScanner array
            // constants themselves.
            if (types == VideoScanner.VIDEO_TYPES) {
                VideoScanner.folderImage = found;
                Intent intent = new Intent(MainActivity1.this, ListActivity.class);
                intent.putExtra("size", count);
                // Integer division drops the remainder: 5,000,000 bytes gives 4882 KB.
                intent.putExtra("sizekb", bytes / 1024 + " KB");
                startActivity(intent);
            } else {
                VideoScanner.folderImage_Img = found;
                startActivity(new Intent(MainActivity1.this, ListActivity_Image.class));
            }
        }
    }
}
