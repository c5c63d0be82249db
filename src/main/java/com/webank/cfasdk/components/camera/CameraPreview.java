/*
 * A SurfaceView that links the camera given at construction to its own surface as soon as the
 * surface exists, so frames appear once CameraController starts the preview. Size changes and
 * surface loss are left to the controller, which stops the preview and removes this view in
 * release.
 */
package com.webank.cfasdk.components.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.webank.cfasdk.utils.LogUtil;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = this.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            LogUtil.trace("CameraPreview.surfaceCreated()","开始相机预览",null);
            // An IOException is only logged, and the preview then shows nothing even after
            // startPreview.
            camera.setPreviewDisplay(holder);

        } catch (IOException e) {
            Exception ex = new Exception("<相机预览创建失败> "+e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            LogUtil.info("CameraPreview.surfaceCreated()", "相机预览创建失败", ex);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
