package imagepicker.model;

import java.util.ArrayList;

/**
 * The pictures of one folder, newest first.
 */
public class MediaFolder {
    public final String name;
    public final String path;
    public final ArrayList<MediaItem> items = new ArrayList<>();

    public MediaFolder(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
