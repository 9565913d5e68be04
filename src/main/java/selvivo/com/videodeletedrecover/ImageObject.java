package selvivo.com.videodeletedrecover;

/**
 * A file path shown in a folder grid, with whether it is checked.
 */
public class ImageObject {
    private String path;
    private boolean check;

    public ImageObject(String path, boolean check) {
        this.path = path;
        this.check = check;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
