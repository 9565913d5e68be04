package selvivo.com.videodeletedrecover;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds the video and image files under a folder, grouped by the folder that holds them.
 */
public class VideoScanner {
    public static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mkv", ".avi"};
    public static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png"};
    // folder path -> paths of the videos directly in it, from the last video scan
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    // folder path -> paths of the images directly in it, from the last image scan
    public static HashMap<String, ArrayList<String>> folderImage_Img = new HashMap<>();

    /**
     * Walks dir and every folder below it, hidden ones included, and returns the files whose
     * names end with one of types (in any case), by the path of their folder.
     */
    public static HashMap<String, ArrayList<String>> scan(File dir, String[] types) {
        HashMap<String, ArrayList<String>> found = new HashMap<>();
        walk(dir, types, found);
        return found;
    }

    private static void walk(File dir, String[] types, HashMap<String, ArrayList<String>> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file, types, found);
                continue;
            }
            String name = file.getName().toLowerCase();
            for (String type : types) {
                if (name.endsWith(type)) {
                    if (!found.containsKey(dir.getAbsolutePath())) {
                        found.put(dir.getAbsolutePath(), new ArrayList<String>());
                    }
                    found.get(dir.getAbsolutePath()).add(file.getAbsolutePath());
                    break;
                }
            }
        }
    }
}
