/*
 * Pages full screen through a list of MediaItems and keeps the title's "n/total" text and the
 * check box in step with the page shown. The start page comes from the intent extra
 * "extra_current_position". In select mode the check box adds the current item to the shared
 * selection or removes it, and checkPreview can refuse an addition.
 */
package com.webank.mbank.baseui.imagepicker.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.webank.cfasdk.R;

import imagepicker.PickResult;
import imagepicker.model.MediaItem;

/**
 * Full-screen pager over the preview list (else all pictures); in select mode the current one
 * can be selected here. A tap on a picture shows or hides the bars.
 */
public class ImagePagerActivity extends BaseImagePickerActivity {
    private ViewPager pager;
    private CheckBox check;
    private TextView title;

    @Override
    protected int getLayoutId() {
        return R.layout.imgpr_activity_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preview list takes priority; the list of all scanned items is used only when no
        // preview list is set.
        items = imagePicker.getPreviewImages() != null ? imagePicker.getPreviewImages() : imagePicker.getAllImages();
        pager = (ViewPager) findViewById(R.id.pager);
        check = (CheckBox) findViewById(R.id.cb_check);
        title = (TextView) findViewById(R.id.tv_title);
        ImagePageAdapter adapter = new ImagePageAdapter(this, items, imagePicker);
        adapter.setOnItemClickListener(new ImagePageAdapter.OnPageItemClickListener() {
            @Override
            public void onItemClick(MediaItem item, View view) {
                // Taps are ignored outside select mode. The title bar's state decides for both
                // bars: if it is visible, both are hidden, otherwise both are shown.
                if (selectMode) {
                    int v = titleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                    titleBar.setVisibility(v);
                    bottomBar.setVisibility(v);
                }
            }
        });
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        // Defaults to the first page when the extra is missing.
        int position = getIntent().getIntExtra("extra_current_position", 0);
        // false jumps without a scroll animation.
        pager.setCurrentItem(position, false);
        // Called directly because the page listener need not fire for the start page, for example
        // when it is page 0.
        showPosition(position);
        check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItem item = items.get(pager.getCurrentItem());
                // The CheckBox has already toggled when onClick runs, so an unchecked box means
                // the user has just removed this item.
                if (!check.isChecked()) {
                    imagePicker.deselectItem(item);
                    return;
                }
                PickResult result = imagePicker.checkPreview(ImagePagerActivity.this, item);
                if (result.isSuccess()) {
                    imagePicker.selectItem(item);
                } else {
                    // The addition was refused, so the box is unchecked again to match the
                    // selection.
                    check.setChecked(false);
                    Toast.makeText(ImagePagerActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showPosition(int position) {
        // Pages are counted from 1, so position 2 of 5 items shows "3/5".
        title.setText((position + 1) + "/" + items.size());
        // The box reflects whether the picker's selection contains this item, so it is right after
        // swiping back to an earlier page.
        check.setChecked(imagePicker.getSelectedItems().contains(items.get(position)));
    }
}
