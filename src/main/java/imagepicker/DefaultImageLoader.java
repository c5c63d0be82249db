/*
 * Fallback loader that decodes the item's file path into a Drawable on the calling thread.
 */
package imagepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import imagepicker.model.MediaItem;

public class DefaultImageLoader implements ImageLoader {

    @Override
    public void loadImage(Context context, MediaItem item, ImageView imageView, int viewWidth, int viewHeight, int scaleMode) {
        // scaleMode 0 crops the image to fill the view; every other value fits the whole image
        // inside it.
        imageView.setScaleType(scaleMode == 0 ? ImageView.ScaleType.CENTER_CROP
                : ImageView.ScaleType.FIT_CENTER);
        final Drawable d = Drawable.createFromPath(item.getPath());
        imageView.setImageDrawable(d);
    }
}
