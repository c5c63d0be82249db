/*
 * Shows every picture or video found by a MediaStoreScanner in one grid and drives the shared
 * ImagePicker selection. onCreate wires the adapter's selection, preview and camera callbacks,
 * then starts a scan whose folders are flattened into one list that is stored on the picker and
 * shown in the grid. Preview results go to the base class's onActivityResult and the grid is
 * redrawn. A photo from the camera is checked and, if accepted, added and returned at once.
 * onDestroy cancels the scan.
 */
package com.webank.mbank.baseui.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.webank.cfasdk.R;

import java.io.File;
import java.util.ArrayList;

import imagepicker.ImagePicker;
import imagepicker.ImageScanner;
import imagepicker.MediaStoreScanner;
import imagepicker.PickResult;
import imagepicker.model.MediaFolder;
import imagepicker.model.MediaItem;

/**
 * The picker's grid of all pictures (or videos); a camera cell first when the picker shows one.
 * Returns the selection with RESULT_OK.
 */
public class ImageGridActivity extends BaseImagePickerActivity {
    /**
     * Request code for the camera; previews use 1, so onActivityResult can tell the two kinds of
     * result apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 2;
    private ImageGridAdapter adapter;
    private ImageScanner scanner;

    @Override
    protected int getLayoutId() {
        return R.layout.imgpr_activity_grid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // savedInstanceState is null only on first creation, so a selection made before a
        // recreation, such as a rotation, is kept.
        if (savedInstanceState == null) {
            // a new pick starts with nothing selected
            ImagePicker.getInstance().clearSelection();
        }
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(imagePicker.getTitle());
        // The adapter starts with no items; the scan callback fills it through replaceImages.
        adapter = new ImageGridAdapter(this, null, imagePicker);
        adapter.setSelectListener(new ImageGridAdapter.OnSelectionListener() {
            @Override
            public void onError(String message) {
                Toast.makeText(ImageGridActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSelectionChanged(boolean selected, MediaItem item) {
                refreshSelectedCount();
            }
        });
        adapter.setImageClickListener(new ImageGridAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View view, ArrayList<MediaItem> list, MediaItem item, int position) {
                // The tapped item's list and position open the preview at that item; its result
                // returns with request code 1 and is handled by the base class.
                imagePicker.previewImages(ImageGridActivity.this, new ImagePicker.PreviewOptions()
                        .setImages(list).setPosition(position).setSelectMode(true).setRequestCode(1));
            }
        });
        adapter.setCameraListener(new ImageGridAdapter.OnCameraClickListener() {
            @Override
            public void onCameraClick() {
                imagePicker.takePhoto(ImageGridActivity.this, REQUEST_TAKE_PHOTO);
            }
        });
        ((GridView) findViewById(R.id.grid)).setAdapter(adapter);
        // Kept in a field so onDestroy can cancel the scan.
        scanner = new MediaStoreScanner(this, imagePicker.isVideoMode());
        scanner.scan(null, new ImageScanner.ImageListCallback() {
            @Override
            public void onImagesLoaded(ArrayList<MediaFolder> folders) {
                // Folders are joined in their order, so folders of 3 and 5 items give one list of
                // 8.
                ArrayList<MediaItem> all = new ArrayList<>();
                for (MediaFolder folder : folders) {
                    all.addAll(folder.items);
                }
                // Stored on the picker so the pager can fall back to this same list when no
                // preview list is set.
                imagePicker.setAllImages(all);
                adapter.replaceImages(all);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            File photo = imagePicker.getCameraFile();
            // A cancelled capture or a missing file leaves the grid open and the selection
            // unchanged.
            if (resultCode == Activity.RESULT_OK && photo != null && photo.exists()) {
                MediaItem item = new MediaItem(photo.getPath(), photo.length(), "image/jpeg");
                // checkPreview decides whether the photo may join the selection; when it refuses,
                // its message is shown and nothing is selected.
                PickResult result = imagePicker.checkPreview(this, item);
                if (result.isSuccess()) {
                    imagePicker.selectItem(item);
                    // The whole selection, not just the new photo, is returned under
                    // "extra_image_item", and the grid closes.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("extra_image_item", imagePicker.getSelectedItems()));
                    finish();
                } else {
                    Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            // Camera results never reach the base class.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the grid so that selection changes made in the preview show up.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scanner is set in onCreate, so it exists whenever onDestroy runs.
        scanner.cancel();
    }
}
