/*
 * Swaps the preview's GPU filter while the preview is pressed: one filter on touch down and
 * another on release.
 */
package app.face.live.fragment;

import android.view.MotionEvent;
import android.view.View;

public class FilterTouchListener implements View.OnTouchListener {
    public final FaceLiveFragment fragment;

    public FilterTouchListener(FaceLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fragment.previewFrameLayout.gpuImageView.setFilter(new com.webank.facebeauty.e.b.a.a_2());
                break;
            case MotionEvent.ACTION_UP:
                fragment.previewFrameLayout.gpuImageView.setFilter(new com.webank.facebeauty.e.a.a_2());
                break;
        }
        // Returning true consumes every event, so the view keeps receiving the gesture up to
        // ACTION_UP. Other actions leave the filter unchanged.
        return true;
    }
}
