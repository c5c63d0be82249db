/*
 * Posted to the UI thread for each reflect color. It makes the reflect view visible and paints it
 * in that color.
 */
package app.face.live.fragment;

import android.view.View;

public class ReflectColorTask implements Runnable {
    public final ReflectHolder holder;
    public final int color;

    public ReflectColorTask(ReflectHolder holder, int color) {
        this.holder = holder;
        this.color = color;
    }

    @Override
    public void run() {
        holder.fragment.reflectView.setVisibility(View.VISIBLE);
        holder.fragment.reflectView.setReflectColor(color);
    }
}
