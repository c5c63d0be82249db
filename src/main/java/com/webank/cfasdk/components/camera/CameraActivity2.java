/*
 * Runs a full-screen document capture screen. The integer scene extra picks the tip text and the
 * shape of the on-screen frame, and a CameraController drives preview, focus, flash, capture and
 * saving. The camera is opened and previewed in onResume and released in onPause. Capture swaps
 * the top and bottom bars for their result versions, recapture swaps them back and resets the
 * controller, and confirm saves a crop of the frame area on a worker thread. The activity finishes
 * with result 20 and the path in the photo extra, 21 on failure, or 22 on cancel.
 */
package com.webank.cfasdk.components.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.webank.cfasdk.R;
import com.webank.cfasdk.utils.ToastUtil2;

public class CameraActivity2 extends Activity {
    private CameraController photoSelector;
    /**
     * Read from the intent before initViews, which shows and sizes the frame from it; -1 means no
     * frame, and 2 or 3 means a landscape frame.
     */
    private int scene = 0;
    private FrameLayout previewContainer;
    private Button captureButton;
    private Button flashButton;
    private Button recaptureButton;
    private Button confirmButton;
    private TextView tipText;
    private ImageView borderImage;

    private RelativeLayout centerBlock;

    private LinearLayout topBlock;
    private View topBlockResult;
    private LinearLayout bottomBlock;
    private LinearLayout bottomBlockResult;

    private LinearLayout backButton;
    private boolean flashOn = false;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch on the center block asks for a focus; returning false leaves the event
            // unconsumed.
            photoSelector.autoFocus();
            return false;
        }
    };

    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without the flash feature the flash state stays unchanged and only a toast is shown.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                ToastUtil2.postToast(v.getContext(), "您的手机不支持闪光灯");
                return;
            }

            // flashOn mirrors the mode last sent to the controller and picks the matching button
            // icon.
            flashOn = !flashOn;
            photoSelector.setFlashMode(flashOn);
            flashButton.setBackgroundResource(flashOn ? R.drawable.camera_flash_on : R.drawable.camera_flash_off);

        }
    };

    private View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays disabled until recapture calls resetCaptureView, so a second tap cannot start
            // another capture while one is pending.
            captureButton.setEnabled(false);
            photoSelector.capture(new CameraCallback() {
                @Override
                public void onResult(Object... results) {
                    // On a result the capture bars give way to the result bars, and the frame and
                    // tip turn INVISIBLE, which keeps their layout space.
                    topBlock.setVisibility(View.GONE);
                    topBlockResult.setVisibility(View.VISIBLE);
                    bottomBlock.setVisibility(View.GONE);
                    bottomBlockResult.setVisibility(View.VISIBLE);

                    borderImage.setVisibility(View.INVISIBLE);
                    tipText.setVisibility(View.INVISIBLE);
                }
            });

        }
    };

    private View.OnClickListener recaptureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Restores the capture layout first, then has the controller reset its state.
            resetCaptureView();
            photoSelector.reset();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Never re-enabled, since the activity finishes on either outcome of the save.
            confirmButton.setEnabled(false);
            // The save runs on a new thread, so it does not block the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String path;
                    int[] location = new int[2];
                    // Crop to the center block when no border is shown, else to the border frame
                    if (scene == -1) {
                        centerBlock.getLocationOnScreen(location);
                        path = photoSelector.savePhoto(true, location[0], location[1],
                                centerBlock.getWidth(),
                                centerBlock.getHeight());
                    } else {
                        borderImage.getLocationOnScreen(location);
                        path = photoSelector.savePhoto(true, location[0], location[1],
                                borderImage.getWidth(),
                                borderImage.getHeight());
                    }
                    // A null or empty path counts as a failed save.
                    if (path == null || path.length() <= 0) {
                        finishFailed();
                    } else {
                        returnPhoto(path);
                    }

                }
            }).start();

        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelCapture();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A missing extra defaults to scene 0.
        scene = getIntent().getIntExtra("scene", 0);
        initViews();

        // Scenes other than 0 to 3, including -1, keep this default tip.
        String tip = "请轻点屏幕聚焦，并调整好光线";
        switch (scene) {
            case 0:
                tip = "请拍摄人像面";
                break;
            case 1:
                tip = "请拍摄国徽面";
                break;
            case 2:
                tip = "请拍摄营业执照";
                break;
            case 3:
                tip = "请拍摄基本户信息表";
                break;
        }
        tipText.setText(tip);

        photoSelector = new CameraController(this, previewContainer,
                (ImageView) findViewById(R.id.preview_img), 90);

        centerBlock = (RelativeLayout) findViewById(R.id.center_block);
        centerBlock.setOnTouchListener(touchListener);
        backButton.setOnClickListener(backClickListener);
        captureButton.setOnClickListener(captureClickListener);
        flashButton.setOnClickListener(flashClickListener);
        recaptureButton.setOnClickListener(recaptureClickListener);
        confirmButton.setOnClickListener(confirmClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled like the on-screen back button: the result is set to cancel, and
        // returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelCapture();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here pairs with the open in onResume, so the camera is freed whenever the
        // activity leaves the foreground.
        photoSelector.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The open must succeed before the preview is laid out and started; if it fails, the
        // activity finishes with the failure code.
        if (!photoSelector.openCamera(getWindowManager())) {
            finishFailed();
            return;
        }

        photoSelector.setPreviewLayout();
        photoSelector.startPreview();
    }

    private void finishFailed() {
        setResult(21);
        finish();
    }

    private void resetCaptureView() {
        topBlock.setVisibility(View.VISIBLE);
        topBlockResult.setVisibility(View.GONE);
        bottomBlock.setVisibility(View.VISIBLE);
        bottomBlockResult.setVisibility(View.GONE);
        // Frame visibility follows the scene, so this one method serves both the first layout and
        // a recapture.
        borderImage.setVisibility(scene == -1 ? View.GONE : View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        captureButton.setEnabled(true);
    }

    private void initViews() {
        setContentView(R.layout.layout_cfa_camera);
        previewContainer = (FrameLayout) findViewById(R.id.camera_preview);
        topBlock = (LinearLayout) findViewById(R.id.top_block);
        topBlockResult = findViewById(R.id.top_block2);
        bottomBlock = (LinearLayout) findViewById(R.id.bottom_block);
        bottomBlockResult = (LinearLayout) findViewById(R.id.bottom_block2);
        backButton = (LinearLayout) findViewById(R.id.button_back);
        captureButton = (Button) findViewById(R.id.button_capture);
        flashButton = (Button) findViewById(R.id.button_flash);
        recaptureButton = (Button) findViewById(R.id.button_recapture);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        tipText = (TextView) findViewById(R.id.tip_text);
        borderImage = (ImageView) findViewById(R.id.camera_border);
        // This shows the frame except in scene -1, where it stays hidden.
        resetCaptureView();

        // Only framed scenes need sizing; the hidden frame is left at its layout size.
        if (scene == -1) {
            borderImage.setVisibility(View.GONE);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            boolean isLandscape = scene == 2
                    || scene == 3;
            // Fit a 326:204 frame (rotated for landscape documents) into the free area, in dp
            int w0 = 326;
            int h0 = 204;
            // The screen width and height are converted from px to dp, rounded to nearest, minus
            // fixed dp amounts. On a 360 x 640 dp screen this gives w = 300 and h = 640 - 264 =
            // 376.
            int w = (int) ((float) dm.widthPixels / dm.density + 0.5f) - 60;
            int h = (int) ((float) dm.heightPixels / dm.density + 0.5f) - 72 - 24 - 96 - 72;
            // Landscape keeps the full height and derives the width as 204/326 of it, so 376 gives
            // 235. Portrait keeps the width and derives the height the same way, so 300 gives 187
            // after truncation.
            if (isLandscape) {
                w = (int) (h0 * 1.0 / w0 * h);
                borderImage.setImageResource(R.drawable.camera_border_1);
            } else {
                h = (int) (h0 * 1.0 / w0 * w);
                borderImage.setImageResource(R.drawable.camera_border_0);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    borderImage.getLayoutParams();
            // Converted back from dp to px with rounding; the confirm handler later crops to these
            // on-screen bounds.
            params.width = (int) ((float) w * dm.density + 0.5f);
            params.height = (int) ((float) h * dm.density + 0.5f);
            borderImage.setLayoutParams(params);

        }
    }


    /**
     * Called from the save thread; the path is the only extra in the returned intent.
     */
    private void returnPhoto(String photoPath) {
        Intent intent = new Intent();
        intent.putExtra("photo", photoPath);
        setResult(20, intent);
        finish();
    }


    private void cancelCapture() {
        setResult(22);
        finish();
    }


}
