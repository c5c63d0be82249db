/*
 * Base screen for the image picker. It links the shared ImagePicker's selection to a title bar, a
 * bottom bar, a preview button and a send button, all taken from the layout a subclass gives
 * through getLayoutId. onCreate restores the picker settings, reads the mode flags from the
 * intent, registers for selection changes and then inflates the layout; the overridden
 * setContentView finds the bars and wires the buttons. A successful submit, or an OK result from
 * the preview screen, closes this activity and passes a result to its caller.
 */
package com.webank.mbank.baseui.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.webank.cfasdk.R;

import imagepicker.ImagePickCallback;
import imagepicker.ImagePicker;
import imagepicker.model.MediaItem;

import java.util.ArrayList;

public abstract class BaseImagePickerActivity extends Activity implements ImagePicker.SelectionListener {

    protected ArrayList<MediaItem> items;
    protected ImagePicker imagePicker;
    protected boolean loadMode = true;
    protected boolean selectMode = true;
    protected boolean specialPreview = false;
    protected View titleBar;
    protected View bottomBar;
    private TextView sendButton;
    private View backButton;

    /**
     * 更新发送按钮
     */
    private void updateSendButton(int count) {
        // With a count of 3 the label reads 发送(3) and the button is enabled; at zero only the
        // label is reset.
        if (count > 0) {
            sendButton.setText("发送(" + count + ")");
            sendButton.setEnabled(true);
        } else {
            sendButton.setText("发送");
        }
    }

    /**
     * The layout must contain title_bar, bottom_bar, btn_back, btn_pick_ok and btn_preview,
     * because setContentView looks up and uses each of them.
     */
    protected abstract int getLayoutId();

    @Override
    public void onSelectionChanged(int count) {
        updateSendButton(count);
        imagePicker.getSelectedItems();
        // The send label is always refreshed first. The bottom bar is shown or hidden only when a
        // subclass overrides canShowBottomBar, since this base version returns false.
        if (!canShowBottomBar()) {
            return;
        }
        if(count <= 0) {
            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
            sendButton.setEnabled(false);
        } else {
            findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
            sendButton.setEnabled(true);
        }
    }

    public <T> T findView(int resId) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException where
        // the caller assigns the result.
        return (T) (findViewById(resId));
    }

    /**
     * 刷新选中计数
     */
    public void refreshSelectedCount() {
        onSelectionChanged(ImagePicker.getInstance().getSelectedItems().size());
    }

    public boolean canShowBottomBar() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the preview button sets. An OK result from that preview is
        // passed on unchanged to this activity's caller and this screen closes as well; other
        // results leave it open.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        imagePicker = ImagePicker.getInstance();

        // After the activity is recreated, the settings stored by onSaveInstanceState are put
        // back. If a key is missing, the fallbacks are 0, 0, 9, false and an empty title.
        if (savedInstanceState != null) {
            imagePicker.setMaxFileSize(savedInstanceState.getLong("imagePicker.sizeLimit", 0));
            imagePicker.setMode(savedInstanceState.getInt("imagePicker.pickType", 0));
            imagePicker.setMaxCount(savedInstanceState.getInt("imagePicker.selectLimit", 9));
            imagePicker.setAutoReturn(savedInstanceState.getBoolean("imagePicker.showCamera", false));
            imagePicker.setTitle(savedInstanceState.getString("imagePicker.title", ""));
        }


        // These flags must be read before setContentView, because the overridden setContentView
        // reads selectMode and specialPreview to decide what to show and which handlers to attach.
        loadMode = getIntent().getBooleanExtra("key_load_mode", true);
        selectMode = getIntent().getBooleanExtra("key_select_mode", true);
        specialPreview = getIntent().getBooleanExtra("extra_is_special_preview", false);
        // Paired with removeListener in onDestroy, so the picker stops calling this activity once
        // it is destroyed.
        imagePicker.addListener(this);
        setContentView(getLayoutId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imagePicker.removeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("imagePicker.sizeLimit", imagePicker.getMaxFileSize());
        outState.putInt("imagePicker.pickType", imagePicker.getMode());
        outState.putInt("imagePicker.selectLimit", imagePicker.getMaxCount());
        outState.putBoolean("imagePicker.showCamera", imagePicker.isAutoReturn());
        outState.putString("imagePicker.title", imagePicker.getTitle());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Brings the send label in line with the picker's current selection each time the screen
        // becomes visible, for example after returning from the preview.
        updateSendButton(imagePicker.getSelectedItems().size());
    }

    /**
     * 设置布局
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        titleBar = findViewById(R.id.title_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        backButton = findViewById(R.id.btn_back);
        sendButton = (TextView) findViewById(R.id.btn_pick_ok);
        // Outside select mode the bars and the send button are hidden, and the preview and send
        // click handlers below are never attached.
        if (!selectMode) {
            bottomBar.setVisibility(View.GONE);
            findViewById(R.id.btn_pick_ok).setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View previewView = findView(R.id.btn_preview);
        if (selectMode) {
            // This calls onSelectionChanged, which uses sendButton, so it must stay after the
            // lookups above.
            refreshSelectedCount();

            if (specialPreview) {
                previewView.setClickable(false);
                previewView.setVisibility(View.GONE);
            } else {
                previewView.setVisibility(View.VISIBLE);
            }
            previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preview opens only when at least one item is selected. It shows just the
                    // selected items, with specialPreview set and request code 1, which
                    // onActivityResult checks for.
                    if (imagePicker.getSelectedItems().size() > 0) {
                        if (selectMode && !specialPreview) {
                            ImagePicker.PreviewOptions previewOptions = new ImagePicker.PreviewOptions()
                                    .setImages(imagePicker.getSelectedItems())
                                    .setSpecialPreview(true).setRequestCode(1).setSelectMode(true);
                            imagePicker.previewImages(BaseImagePickerActivity.this, previewOptions);
                        }
                    }

                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imagePicker.submit(BaseImagePickerActivity.this, new ImagePickCallback() {
                        @Override
                        public void onError(String error) {
                            // Only non-blank error messages are shown, as a short toast.
                            if (error != null && (!(error.trim().equals("")))) {
                                Toast.makeText(BaseImagePickerActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onComplete() {
                            finishWithResult();
                        }
                    });
                }
            });
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The caller receives the picker's selected items under extra_image_item, together with
        // RESULT_OK.
        intent.putExtra("extra_image_item", imagePicker.getSelectedItems());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
