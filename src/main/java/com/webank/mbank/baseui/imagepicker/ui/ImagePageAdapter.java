/*
 * Pager adapter for full-screen preview of a list of media items. instantiateItem builds each
 * page: an image becomes a zoomable photo view loaded at screen size, and a video becomes a still
 * frame with a centred play icon. Taps on either kind are passed on through
 * OnPageItemClickListener. Pages are added to the container when created, removed in destroyItem,
 * and matched to their views by identity.
 */
package com.webank.mbank.baseui.imagepicker.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.webank.cfasdk.R;

import photo.PhotoImageView;
import photo.PhotoViewHelper;

import imagepicker.ImagePicker;
import imagepicker.model.MediaItem;

import java.util.ArrayList;

public class ImagePageAdapter extends PagerAdapter {

    private ArrayList<MediaItem> items = new ArrayList<>();
    private ImagePicker imagePicker;
    private Context context;
    private int screenWidth;
    private int screenHeight;
    static String TAG = "ImagePageAdapter";
    private OnPageItemClickListener itemClickListener;

    public ImagePageAdapter(Context context, ArrayList<MediaItem> imageItems, ImagePicker imagePicker) {
        // The items are copied, so the page count stays fixed even if the caller's list changes
        // later.
        if (imageItems != null && imageItems.size() > 0)
        this.items.addAll(imageItems);
        this.context = context;
        // A null context or a null picker throws IllegalArgumentException. The screen size is read
        // once here and used as the load target for every page.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Log.d(TAG, "instantiateItem: screenWidth = " + screenWidth);
        this.imagePicker = imagePicker;
        if (imagePicker == null) {
            throw new IllegalArgumentException("mImagePicker cannot be null.");
        }
    }


    public void setOnItemClickListener(OnPageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // This removes a page from the ViewPager.
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    // Returns the total number of pages that the ViewPager can
    // display.
    @Override
    public int getCount() {
        return items.size();
    }

    // Creates a page for the given position. The adapter is
    // responsible for adding the view to the container given here.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final MediaItem item = items.get(position);
        // An item that is neither an image nor a video gets no page, and null is returned.
        if (item.isImage()) {
            PhotoImageView photoView = new PhotoImageView(context);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setClickable(false);
            imagePicker.getImageLoader().loadImage(context, item, photoView, screenWidth, screenHeight, 1);
            // Taps inside the photo reach the item listener; taps outside it are ignored.
            photoView.setOnPhotoTapListener(new PhotoViewHelper.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item, view);
                    }
                }

                @Override
                public void onOutsidePhotoTap() {
                }
            });
            container.addView(photoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            return photoView;
        } else if (item.isVideo()) {
            final RelativeLayout playView = new RelativeLayout(context);
            PhotoImageView photoView = new PhotoImageView(context);
            imagePicker.getImageLoader().loadImage(context, item, photoView, screenWidth, screenHeight, 1);
            playView.addView(photoView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            ImageView paly = new ImageView(context);
            paly.setImageResource(R.drawable.imgpr_icon_play);
            paly.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams paramsH = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsH.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            playView.addView(paly, paramsH);

            // For videos only the play icon passes clicks on; the frame behind it has no tap
            // listener.
            paly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item, view);
                    }

                }
            });

            // The wrapper layout, not the inner photo view, is added and returned, so destroyItem
            // and isViewFromObject act on the whole page.
            container.addView(playView);
            return playView;
        }
        return null;
    }

    // Returns true if a particular object (page) is from a particular page
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the same view it added to the
        // container.
        return view == object;
    }

    public interface OnPageItemClickListener {
        void onItemClick(MediaItem item, View view);
    }

}
