/*
 * Adapts the image picker's loader interface to Glide: each call loads the media item's file path
 * asynchronously into the supplied ImageView.
 */
package com.webank.mbank.qrscan.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import imagepicker.ImageLoader;
import imagepicker.model.MediaItem;

public class GlideImageLoader implements ImageLoader {
    @Override
    public void loadImage(Context context, MediaItem mediaItem, ImageView imageView ,int width, int height,int placeResId) {
        Glide.with(context).load(mediaItem.getPath()).into(imageView);
    }
}
