/*
 * Process-wide singleton holding the state of one media-picking session and launching the picker
 * screens. Configuration setters fix the mode, count limit and size limit. pickImages or
 * previewImages then starts the grid or pager activity, which reads the same instance back.
 * Selection runs through selectItem and deselectItem, which keep 1-based select indexes on the
 * items and notify registered listeners with the new count. checkPreview validates an item before
 * it is taken, and submit ends the session through an optional handler. Since all state is shared,
 * each session should reset what it needs before starting.
 */
package imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.webank.cfasdk.R;
import com.webank.mbank.baseui.imagepicker.ui.ImageGridActivity;
import com.webank.mbank.baseui.imagepicker.ui.ImagePagerActivity;
import com.webank.mbank.baseui.imagepicker.ui.ImageUtils;

import imagepicker.model.MediaItem;
import imagepicker.util.CameraIntents;
import imagepicker.util.SizeFormatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImagePicker {

    public static interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public static interface ImageSubmitHandler {

        void onSubmit(Context context, List<MediaItem> selectedItems, ImagePickCallback callback);

    }

    /**
     * setAllImages replaces this with the caller's list itself, so later changes to that list show
     * up here.
     */
    private ArrayList<MediaItem> allImages = new ArrayList<>(); //所有的图片
    /**
     * Null after pickImages; set from PreviewOptions, where null still counts as valid when
     * allImages is non-empty.
     */
    private ArrayList<MediaItem> previewImages; //当前需要预览的图片
    /**
     * Order here matches the select indexes: the item at position i carries index i + 1.
     */
    private ArrayList<MediaItem> selectedItems = new ArrayList<>(); //选中的图片
    private ImageLoader imageLoader; //示意图加载器
    private File cameraFile; //照相的文件对象
    private ImageSubmitHandler submitHandler; //提交结果处理器
    private String tag;
    private String title;
    private int mode = 0;//选择图片的模式（默认图片）
    /**
     * Default 9; checkPreview refuses new items once this many are selected.
     */
    private int maxCount = 9;//图片的可选数量，默认9张
    private long maxFileSize = 0;//图片选中文件大小限制，0表示无限制
    private boolean autoReturn = false;
    private List<SelectionListener> listeners = new ArrayList<>();

    /**
     * Created eagerly when the class loads, so every caller in the process shares one selection
     * and configuration.
     */
    private static ImagePicker instance = new ImagePicker();

    private ImagePicker() {
    }

    private File createImageFile(Context context) {
        File storageDir;
        // Uses the public DCIM folder when external storage is mounted, otherwise a "Pictures"
        // folder under the app's private files directory.
        if (ImageUtils.isSdcardMounted()) {
            storageDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            storageDir = new File(context.getFilesDir(), "Pictures");
        }
        return createTimestampFile(storageDir, "IMG_", ".jpg");
    }

    private static File createTimestampFile(File storageDir, String prefix, String suffix) {
        // Ensures the directory exists before a path inside it is built.
        if (!storageDir.exists() || !storageDir.isDirectory()) {
            storageDir.mkdirs();
        }
        // Names have one-second resolution, so calls within the same second return the same path.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        final File image = new File(storageDir, prefix + timeStamp + suffix);
        return image;
    }

    private void notifySelectionChanged() {
        for (int index = 0; index < listeners.size(); index++) {
            // Each listener receives the count after the change, not the change itself.
            listeners.get(index).onSelectionChanged(selectedItems.size());
        }
    }

    public static ImagePicker getInstance() {
        return instance;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public PickResult checkPreview(Context context, MediaItem item) {
        // The size limit is checked first; a maxFileSize of 0 turns it off.
        if (maxFileSize > 0 && item.getSize() > maxFileSize) {
            String tip = "";
            if (item.isVideo()) {
                tip = "视频需小于 ";
            } else if (item.isImage()) {
                tip = "图片需小于 ";
            } else {
                tip = "视频需小于";
            }
            tip += SizeFormatter.format(maxFileSize);
            return PickResult.error(-2, tip);
        }
        // Example: with maxCount 9, an item is allowed while 8 or fewer are selected; with 9
        // selected the result is error -3.
        boolean result = selectedItems.size() < maxCount;
        if (result) {
            return PickResult.success();
        }
        String tip = context.getString(R.string.imgpr_label_preview_count);
        if (mode == 1) {
            tip = context
                    .getString(R.string.imgpr_label_video_preview_count);
        }

        // The resource string is expected to hold one placeholder, filled with maxCount.
        String msg = String.format(tip, maxCount);
        return PickResult.error(-3, msg);
    }

    public void clearSelection() {
        // Listeners are not notified and the items keep their old select indexes.
        selectedItems.clear();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void pickImages(Activity activity, int requestCode) {
        // Clears any preview list left from an earlier previewImages call before the grid opens.
        previewImages = null;
        final Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 预览配置
     */
    public static class PreviewOptions {
        /**
         * Index of the image the pager opens on.
         */
        private int position;
        private ArrayList<MediaItem> images;
        private boolean selectMode;
        //表示是否是特殊预览
        private boolean specialPreview;
        /**
         * Passed to startActivityForResult, so the caller can tell this preview's result apart.
         */
        private int requestCode;

        public PreviewOptions setPosition(int position) {
            this.position = position;
            return this;
        }

        public PreviewOptions setImages(ArrayList<MediaItem> images) {
            // Copies the list so later changes by the caller don't affect the preview.
            this.images = new ArrayList<>(images);
            return this;
        }

        public PreviewOptions setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
            return this;
        }

        public PreviewOptions setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PreviewOptions setSpecialPreview(boolean specialPreview) {
            this.specialPreview = specialPreview;
            return this;
        }
    }

    /**
     * 预览指定索引的图片
     */
    public void previewImages(Activity activity, PreviewOptions previewOptions) {
        // Proceeds only if an explicit non-empty list was given, or no list was given and
        // allImages is non-empty; an explicit empty list is rejected.
        if (!((previewOptions.images == null && allImages.size() > 0)
                || (previewOptions.images != null && previewOptions.images.size() > 0))) {
            ImageLog.warn("ImagePicker", "预览图片的个数必须大于0");
            return;
        }
        final Intent intent = new Intent(activity, ImagePagerActivity.class);
        // A null list is stored as null rather than replaced by allImages.
        previewImages = previewOptions.images;
        intent.putExtra("key_load_mode", true);
        intent.putExtra("key_select_mode", previewOptions.selectMode);
        intent.putExtra("extra_is_special_preview", previewOptions.specialPreview);
        intent.putExtra("extra_current_position", previewOptions.position);
        activity.startActivityForResult(intent, previewOptions.requestCode);
        // The custom transition must follow the start call to apply to this launch.
        activity.overridePendingTransition(R.anim.imgpr_light_2_deep, R.anim.imgpr_deep_2_light);
    }

    public void submit(Context context, ImagePickCallback callback) {
        // With nothing selected, the error text depends on mode; a mode other than 0 or 1 keeps
        // the built-in literal.
        if (getSelectedItems().size() == 0) {
            String error = "请至少选择一项";
            if (isImageMode()) {
                error = context.getString(R.string.imgpr_tip_pick_none);
            } else if (isVideoMode()) {
                error = context.getString(R.string.imgpr_tip_video_pick_none);
            }
            callback.onError(error);
        } else if (submitHandler != null) {
            // The handler owns completion and must call back through callback itself.
            submitHandler.onSubmit(context, selectedItems, callback);
        } else {
            // Without a handler, a non-empty selection completes at once.
            callback.onComplete();
        }
    }

    public void addListener(SelectionListener listener) {
        listeners.add(listener);
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setAllImages(ArrayList<MediaItem> items) {
        allImages = items;
    }

    public void setAutoReturn(boolean autoReturn) {
        this.autoReturn = autoReturn;
    }

    public boolean selectItem(MediaItem item) {
        boolean result = true;
        // Duplicates are detected through MediaItem equality and rejected without notifying
        // listeners.
        if (selectedItems.contains(item)) {
            result = false;
        } else {
            selectedItems.add(item);
            // Select indexes are 1-based: the first selected item gets 1.
            item.setSelectIndex(selectedItems.size());
            notifySelectionChanged();
        }
        return result;
    }

    public String getTag() {
        return tag;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void takePhoto(Activity activity, int requestCode) {
        // The file is kept so getCameraFile can return it once the camera result comes back.
        cameraFile = createImageFile(activity);
        if (cameraFile != null) {
            CameraIntents.takePicture(activity, requestCode, cameraFile);
        }
    }

    public void removeListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    public boolean deselectItem(MediaItem item) {
        // Renumbers after removal: with A, B, C selected as 1, 2, 3, removing B sets B to 0, then
        // A to 1 and C to 2.
        boolean isExisted = selectedItems.remove(item);
        if (isExisted) {
            int index = 0;
            do {
                item.setSelectIndex(index);
                if (index >= selectedItems.size()) {
                    break;
                }
                item = selectedItems.get(index);
                index++;
            } while (true);
            notifySelectionChanged();
        }
        return isExisted;
    }

    public ArrayList<MediaItem> getAllImages() {
        return allImages;
    }

    public ArrayList<MediaItem> getPreviewImages() {
        return previewImages;
    }

    public ImageLoader getImageLoader() {
        // When no loader is set, a new DefaultImageLoader is created on every call.
        return imageLoader != null ? imageLoader : new DefaultImageLoader();
    }

    public int getMode() {
        return mode;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public ArrayList<MediaItem> getSelectedItems() {
        // Returns the live list; changes made through it bypass listener notification and
        // renumbering.
        return selectedItems;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public File getCameraFile() {
        return cameraFile;
    }

    public String getTitle() {
        return title;
    }

    public boolean isImageMode() {
        return mode == 0;
    }

    public boolean isVideoMode() {
        return mode == 1;
    }

    public boolean isAutoReturn() {
        return autoReturn;
    }

    public void resetMode() {
        // Returns to image mode, the default value 0.
        this.mode = 0;
    }

}
