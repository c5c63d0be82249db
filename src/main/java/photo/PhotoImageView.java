package photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * An ImageView that can be zoomed and dragged (PhotoViewHelper). It always draws with a matrix;
 * the picture is first fitted to the view.
 */
public class PhotoImageView extends ImageView {
    private final PhotoViewHelper helper;

    public PhotoImageView(Context context) {
        super(context);
        helper = new PhotoViewHelper(this);
    }

    public void setOnPhotoTapListener(PhotoViewHelper.OnPhotoTapListener listener) {
        helper.setOnPhotoTapListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // the helper fits the picture itself
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (helper != null) {
            helper.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (helper != null) {
            helper.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (helper != null) {
            helper.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && helper != null) {
            helper.update();
        }
        return changed;
    }
}
