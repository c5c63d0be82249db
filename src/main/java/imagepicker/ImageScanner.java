/*
 * Contract for scanning a storage path for media, delivering results grouped into MediaFolder
 * lists through ImageListCallback, with cancel to stop a scan.
 */
package imagepicker;

import java.util.ArrayList;

import imagepicker.model.MediaFolder;

public interface ImageScanner {

    /**
     * 扫描指定SD卡的所有图像文件
     *
     */
    void scan(String path, ImageListCallback callback);

    /**
     * 取消扫描
     */
    void cancel();

    /**
     * 指定SD卡的所有图像文件的扫描回调接口
     */
    interface ImageListCallback {
        /**
         * 扫描完成
         */
        void onImagesLoaded(ArrayList<MediaFolder> folders);
    }

}
