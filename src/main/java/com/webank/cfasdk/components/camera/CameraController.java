/*
 * Opens the first camera, picks a preview size and a picture size that fit the screen, shows the
 * live preview in a container, takes a JPEG and saves it, optionally cropped to an on-screen
 * rectangle. openCamera fills the screen, size, offset and rotation fields that setPreviewLayout,
 * capture and savePhoto later read, so it must run first and return true. setPreviewLayout then
 * builds the CameraPreview surface, startPreview starts the frames and release ends the session.
 * capture keeps the JPEG bytes and shows a downsampled, rotated copy, while savePhoto decodes the
 * same bytes at full size. captureReady lets only one picture be pending until reset or
 * setPreviewLayout runs again.
 */
package com.webank.cfasdk.components.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.webank.cfasdk.utils.ImageUtil;
import com.webank.cfasdk.utils.LogUtil;

import java.util.List;

public class CameraController {

    private Camera camera;
    private CameraPreview preview; //相机预览控件
    private FrameLayout previewContainer; //预览控件的容器
    private ImageView capturedView; //相机捕获图片的预览图像

    private int screenWidth;
    private int screenHeight;
    private int previewWidth; //相机预览的图片宽度
    private int previewHeight; //相机预览的图片高度
    private int pictureWidth; //相机拍摄的图像宽度
    private int pictureHeight; //相机拍摄的图像高度

    /**
     * Half of the preview width that overflows the screen's long side, in preview pixels.
     * savePhoto adds it to the crop's top coordinate.
     */
    private float yOffset = 0f; //Y坐标的偏移量
    /**
     * Raw JPEG bytes from the last capture. It is null until a picture is taken and again after
     * reset, and savePhoto returns null while it is null.
     */
    private byte[] pictureData; //存储已拍摄的图像
    /**
     * True while a capture may start. capture clears it, and only setPreviewLayout and reset set
     * it again, so autoFocus and capture do nothing in between.
     */
    private boolean captureReady;
    private Context context;
    /**
     * Applied only to the saved file. cameraDegrees, derived in openCamera, rotates the on-screen
     * copy and the preview.
     */
    private int photoRotation; //保存图片时的旋转角度
    private int cameraDegrees;

    CameraController(Context context, FrameLayout preview, ImageView capturedView, int photoRotation){
        this.context = context;
        this.previewContainer = preview;
        this.capturedView = capturedView;
        this.photoRotation = photoRotation;
    }

    /**
     * 本类使用方法：调用openCamera -> 调用setPreviewLayout -> 调用startPreview -> 页面销毁时调用release
     */
    /**
     * 销毁预览
     */
    public void release(){
        // Removing the surface before releasing the camera keeps the preview view from holding a
        // released camera. Afterwards camera is null, so the other camera methods skip their work
        // until openCamera runs again.
        if(previewContainer != null && this.preview !=null){
            previewContainer.removeView(preview);
            this.preview = null;
        }
        if(camera!=null){
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 重置预览
     */
    public void reset(){
        LogUtil.trace("CameraOp.reset()","重置",null);
        // Undoes what capture did: hides the shown photo, drops the stored bytes and restarts the
        // preview that the picture callback stopped.
        capturedView.setVisibility(View.INVISIBLE);
        captureReady = true;
        pictureData = null;
        if(camera!=null){
            camera.startPreview();
        }
    }

    /**
     * 调整布局
     */
    public void setPreviewLayout(){
        LogUtil.trace("CameraOp.setPreviewLayout()","设置相机预览",null);
        // The container and the captured image get the same size so the shown photo lies exactly
        // over the live preview. The height keeps the preview's aspect ratio across the full
        // screen width. For example, a 1080 screen width with a 1920x1080 preview gives
        // 1080*1920/1080 = 1920. Math.max keeps a zero preview height from dividing by zero.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth * previewWidth/Math.max(1, previewHeight);
        previewContainer.setLayoutParams(params);
        RelativeLayout.LayoutParams params_cap = (RelativeLayout.LayoutParams) capturedView.getLayoutParams();
        params_cap.width = screenWidth;
        params_cap.height = screenWidth * previewWidth/Math.max(1, previewHeight);
        capturedView.setLayoutParams(params_cap);
        // Needs the camera from a successful openCamera, since the surface hands itself to that
        // camera once it is created.
        preview = new CameraPreview(context, camera);
        previewContainer.addView(preview);
        captureReady = true;
    }

    public void startPreview(){
        LogUtil.trace("CameraOp.startPreview()","开始相机预览",null);
        if(camera!=null){
            try{
                // Failures are only logged, so the caller gets no signal that the preview did not
                // start.
                camera.startPreview();
            } catch (Exception e) {
                Exception ex = new Exception("<相机预览> "+e.getMessage());
                ex.setStackTrace(e.getStackTrace());
                LogUtil.info("CameraOp.startPreview()", "相机预览失败", ex);
            }
        }
    }

    /**
     * 判断手机摄像头硬件并打开相机
     * @param manager WindowManager
     * @return true/false
     */
    public  boolean openCamera(WindowManager manager){

        LogUtil.trace("CameraOp.openCamera()","打开相机",null);

        // Without the camera feature the method skips opening and falls through to the final else,
        // which returns false.
        boolean supportCam = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (supportCam) {
            try {
                // Camera.open() returns null when there is no back-facing camera, so the first
                // camera by index is tried next.
                camera = Camera.open();
                if (camera == null) {
                    camera = Camera.open(0);
                }
            } catch (Exception e) {
                Exception ex = new Exception("<打开摄像头失败> "+e.getMessage());
                ex.setStackTrace(e.getStackTrace());
                LogUtil.info("CameraOp.openCamera()", "打开摄像头失败", ex);
                return false;
            }
        }
        if (supportCam && camera != null) {
            DisplayMetrics dm = new DisplayMetrics();
            Display display = manager.getDefaultDisplay();
            display.getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes_pr = parameters.getSupportedPreviewSizes();
            List<Camera.Size> sizes_pic = parameters.getSupportedPictureSizes();

            // Camera sizes are landscape (width is the long side), so the screen is compared by
            // its long and short sides whatever the device orientation.
            int longSide = Math.max(screenWidth,screenHeight);
            int shortSide = Math.min(screenWidth,screenHeight);

            // 0 marks that no size has been chosen yet, which triggers the proportional search
            // below.
            previewWidth = 0;

            answer: for (int i = 0; i < sizes_pr.size(); i++) {
                Camera.Size size = sizes_pr.get(i);
                LogUtil.debug("CameraOp.openCamera()","sPrvW="+size.width+"; sPrvH="+size.height,null);
                // On a 1080x1920 screen a 1920x1080 size ends the search at once with no offset.
                // If only 2160x1080 shares the short side, it is kept with yOffset = (2160 - 1920)
                // / 2 = 120.
                if(size.width == longSide && size.height == shortSide){ //完美匹配
                    LogUtil.debug("CameraOp.openCamera()","完美匹配",null);
                    previewWidth = size.width;
                    previewHeight = size.height;
                    yOffset = 0f;
                    break answer;
                }else if(size.height == shortSide &&
                        size.width > previewWidth){ //短边优先匹配
                    LogUtil.debug("CameraOp.openCamera()","短边优先匹配",null);
                    previewWidth = size.width;
                    previewHeight = size.height;
                    yOffset = (previewWidth>longSide) ? (previewWidth - longSide)*1.0f/2 : 0f;
                }
            }
            LogUtil.info("CameraOp.openCamera()", "previewW = "+previewWidth+"; previewH = "+previewHeight, null);
            LogUtil.debug("CameraOp.openCamera()", "yOffset = "+yOffset, null);

            // This runs when no height equals the short side. Each size is scaled to the short
            // side, and the closest scaled width at or below the long side wins. Example: 1280x720 on a
            // 1080 short side scales to 1920.
            if(previewWidth==0){
                int diffMax = 999999;
                for (int i = 0; i < sizes_pr.size(); i++) {
                    Camera.Size size = sizes_pr.get(i);
                    int calWidth = size.width * shortSide/size.height;
                    if(calWidth <= longSide && Math.abs(calWidth - longSide) < diffMax){ //比例匹配
                        diffMax = Math.abs(calWidth - longSide);
                        previewWidth = size.width;
                        previewHeight = size.height;
                        LogUtil.debug("CameraOp.openCamera()","比例匹配",null);
                    }
                }
            }

            // Separate from the diffMax in the fallback block. This one tracks how close the best
            // picture width, scaled to the preview height, comes to the preview width.
            int diffMax = 999999;

            // Height over width, e.g. 1080/1920 = 0.5625 for a 1920x1080 preview.
            float pr_percent = (float)previewHeight*1.0f/previewWidth;

            for (int i = 0; i < sizes_pic.size(); i++) {
                Camera.Size size = sizes_pic.get(i);
                LogUtil.debug("CameraOp.openCamera()","sPicW="+size.width+"; sPicH="+size.height,null);
                float pic_percent = (float)size.height*1.0f/size.width;
                // A size within 0.01 of the preview ratio is taken while the kept width is still
                // below the preview width. Any other size is kept only when, scaled to the preview
                // height, its width comes closer to the preview width than any earlier such size,
                // and never once a ratio match has been taken.
                if(Math.abs(pr_percent - pic_percent) <=0.01f && pictureWidth < previewWidth) {
                    //比例匹配且当前拍摄宽度小于预览宽度
                    diffMax = 0;
                    pictureWidth = size.width;
                    pictureHeight = size.height;
                }else{
                    int calWidth = previewHeight * size.width/size.height;
                    if(Math.abs(calWidth - previewWidth) < diffMax){ //比例匹配
                        diffMax = Math.abs(calWidth - previewWidth);
                        pictureWidth = size.width;
                        pictureHeight = size.height;
                    }
                }
            }
            LogUtil.debug("CameraOp.openCamera", "previewW = "+previewWidth+", previewH = "+previewHeight+
                    ";pictureWidth = "+pictureWidth+", pictureHeight = "+pictureHeight, null);

            // The chosen sizes take effect only through setParameters below. If the camera rejects
            // them, false is returned and the camera stays open.
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setPictureSize(pictureWidth, pictureHeight);
            parameters.setJpegQuality(100);
            parameters.setJpegThumbnailQuality(100);
            try{
                camera.setParameters(parameters);
            }catch(Exception e){
                return false;
            }
            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            // Uses camera 0's mounting orientation whichever camera Camera.open() returned.
            Camera.getCameraInfo(0, info);
            int rotation = manager.getDefaultDisplay()
                    .getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }

            // The sensor's mounting angle minus the screen rotation, kept in 0..359. For example,
            // orientation 90 with ROTATION_0 gives 90, and with ROTATION_270 gives (90 - 270 +
            // 360) % 360 = 180.
            cameraDegrees = (info.orientation - degrees + 360) % 360;

            camera.setDisplayOrientation(cameraDegrees);
            LogUtil.info("CameraOp.openCamera()", "jpegQuality=100; cameraDeg="+cameraDegrees +
                    "; screenWidth="+screenWidth+"; screenHeight="+screenHeight+
                    "; previewWidth="+previewWidth+"; previewHeight="+previewHeight+
                    "; pictureWidth="+pictureWidth+"; pictureHeight="+pictureHeight, null);
            return true;
        } else
        {
            LogUtil.info("CameraOp.openCamera()", "摄像头不可用", null);
            return false;
        }


    }

    /**
     * 设置闪光灯
     * @param on 是否打开闪光灯
     */
    public void setFlashMode(boolean on){
        if(camera!=null){
            Camera.Parameters parameters = camera.getParameters();
            // A failed setParameters is only logged, and the camera keeps its previous flash mode.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            try{
                camera.setParameters(parameters);
            }catch (Exception e){
                Exception ex = new Exception("<打开闪光灯> "+e.getMessage());
                ex.setStackTrace(e.getStackTrace());
                LogUtil.info("CameraOp.setFlashMode()", "打开闪光灯失败", ex);

            }
        }
    }

    /**
     * 聚焦
     */
    public void autoFocus(){
        LogUtil.trace("CameraOp.autoFocus()","聚焦",null);
        if(captureReady){
            if(camera!=null){
                try{
                    // A null callback starts focusing without any notice of the result.
                    camera.autoFocus(null);
                }catch (Exception e){
                    Exception ex = new Exception("<聚焦失败> "+e.getMessage());
                    ex.setStackTrace(e.getStackTrace());
                    LogUtil.info("CameraOp.autoFocus()", "聚焦失败", ex);
                }
            }
        }
    }
    /**
     * 相机拍照并且显示在预览控件上
     */
    public void capture(final CameraCallback callback){
        LogUtil.trace("CameraOp.capture()","拍照",null);
        if(captureReady){
            if(camera!=null)
            {
                // Cleared before takePicture so a second tap cannot start another capture while
                // this one is pending.
                captureReady = false;
                try{
                    // The third argument is the JPEG callback, so data holds the compressed
                    // picture at pictureWidth x pictureHeight.
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            // Freezes the preview behind the shown photo. reset restarts it.
                            camera.stopPreview();
                            pictureData = data;
                            Bitmap bitmap;
                            // The on-screen copy is decoded near preview size to save memory. The
                            // full bytes stay in pictureData for savePhoto.
                            if(pictureWidth != previewWidth || pictureHeight != previewHeight)
                            {
                                //需要压缩图片
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // A bounds-only pass fills outWidth and outHeight without
                                // allocating pixels, which calculateInSampleSize then reads.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                // Calculate inSampleSize
                                options.inSampleSize = calculateInSampleSize(options,
                                        previewWidth, previewHeight);
                                // Decode bitmap with inSampleSize set
                                options.inJustDecodeBounds = false;
                                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                            }else
                            {
                                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            }

                            // Turns the landscape sensor image to match the preview's display
                            // orientation set in openCamera.
                            if(cameraDegrees > 0){
                                bitmap = ImageUtil.rotateBitmap(bitmap, cameraDegrees);
                            }

                            //显示已拍摄的照片
                            capturedView.setImageBitmap(bitmap);
                            capturedView.setVisibility(View.VISIBLE);

                            // Runs on whatever thread the camera delivers the picture on, after
                            // the photo is visible. captureReady stays false until reset.
                            callback.onResult();
                        }
                    });
                } catch (Exception e)
                {
                    // If takePicture throws, captureReady stays false, so further captures are
                    // ignored until reset or setPreviewLayout.
                    Exception ex = new Exception("<拍照失败> "+e.getMessage());
                    ex.setStackTrace(e.getStackTrace());
                    LogUtil.info("CameraOp.capture()", "拍照失败", ex);
                }

            }
        }
    }


    /**
     * Returns the power-of-two divisor for BitmapFactory. For example, a 3840x2160 JPEG against
     * 1920x1080 has halves 1920x1080 that still meet the target, so the value doubles to 2. The
     * next halving gives 540 below 1080 and stops, decoding to 1920x1080. It returns 1 when the
     * image already fits or a requested side is not positive.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        int inSampleSize = 1;

        if (reqWidth > 0 && reqHeight > 0) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }

            LogUtil.trace("calculateInSampleSize()","CameraOp.sampleSize() :"+inSampleSize,null);
            return inSampleSize;
        }else
        {
            LogUtil.trace("calculateInSampleSize()","CameraOp.sampleSize() :"+1,null);
            return 1;
        }
    }

    /**
     * 图片压缩并且保存到本地
     * @param reset_view 是否按区域裁剪
     * @param left 区域的最左边X坐标
     * @param top 区域的最上边Y坐标
     * @param width 区域的宽度
     * @param height 区域的高度
     * @return 返回图片的路径
     */
    public String savePhoto(boolean reset_view, int left, int top, int width, int height){
        LogUtil.trace("CameraOp.savePhoto()","压缩保存图片",null);

        if(pictureData == null) return null;

        // Decodes at full resolution, unlike the downsampled copy shown by capture.
        Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData,0,pictureData.length);

        if(photoRotation>0){
            bitmap = ImageUtil.rotateBitmap(bitmap, photoRotation);
        }

        // Returns null when the JPEG bytes could not be decoded.
        if(bitmap==null) return null;

        if(reset_view){
            // Swaps picture and preview sides to compare them in the rotated orientation. For
            // example, picture 3840x2160 and preview 1920x1080 give piw=2160, pih=3840, prw=1080,
            // prh=1920, a scale of 2 on both axes.
            int piw = pictureHeight; //宽高互换
            int pih = pictureWidth;
            int prw = previewHeight;
            int prh = previewWidth;

            int[] prLoc = new int[2];
            previewContainer.getLocationOnScreen(prLoc); //预览控件的X、Y屏幕绝对坐标

            LogUtil.debug("CameraOp.savePhoto()","piw="+piw+"; pih="+pih+"; prw="+prw+"; prh="+prh,null);
            LogUtil.debug("CameraOp.savePhoto()","x="+left+"; y="+top+"; w="+width+"; h="+height,null);
            LogUtil.debug("CameraOp.savePhoto()", "prLoc[0]="+prLoc[0]+"; prLoc[1]="+prLoc[1]+"; yOffset="+yOffset, null);

            // Converts screen coordinates to bitmap pixels. Each value is made relative to the
            // container's screen position, the hidden half-overflow is added to y, and both are
            // scaled. With the example scale, left=300 and prLoc[0]=100 give x=400.
            int x = (int)(1.0f*(left - prLoc[0])*piw/prw);
            int y = (int)(1.0f*(top - prLoc[1] + yOffset)*pih/prh);
            int w = (int)(1.0f*width*piw/prw);
            int h = (int)(1.0f*height*pih/prh);
            LogUtil.debug("CameraOp.savePhoto():", "img width="+bitmap.getWidth()+"; img height="+bitmap.getHeight()+
                    "; cropX = "+x+";cropY = "+y+"; cropW = "+w+", cropH = "+h, null);

            // Crops only when the whole rectangle lies inside the bitmap. Otherwise the uncropped
            // image is saved.
            if(x >= 0 && y >= 0 && (x + w <= bitmap.getWidth()) && (y + h <= bitmap.getHeight())){
                bitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
            }

        }
        if(bitmap!=null){
            LogUtil.debug("CameraOp.savePhoto:", "img width = "+bitmap.getWidth()+", img height = "+bitmap.getHeight(), null);
        }

        // Returns what ImageUtil.saveBitmap returns, which the javadoc above describes as the
        // saved file's path.
        return ImageUtil.saveBitmap(bitmap);
    }
}
