/*
 * Pluggable strategy for drawing a MediaItem into an ImageView at a given view size and scale
 * mode.
 */
package imagepicker;

import android.content.Context;
import android.widget.ImageView;

import imagepicker.model.MediaItem;

public interface ImageLoader {

    void loadImage(Context context, MediaItem item, ImageView imageView, int viewWidth, int viewHeight, int scaleMode);

}
