package imagepicker.model;

import java.io.Serializable;

/**
 * One picture or video of the picker. Equal by path, so a selection survives a rescan.
 */
public class MediaItem implements Serializable {
    private final String path;
    private final long size;
    private final String mimeType;
    private int selectIndex;

    public MediaItem(String path, long size, String mimeType) {
        this.path = path;
        this.size = size;
        this.mimeType = mimeType == null ? "" : mimeType;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isImage() {
        return mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType.startsWith("video/");
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /** The 1-based place in the selection, 0 when not selected. */
    public int getSelectedIndex() {
        return selectIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && ((MediaItem) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
