/*
 * Stand-in for ImmersionBar (com.gyf.immersionbar). The served build is androidx-based and cannot
 * run on this support-library app; this one does the same work for the calls the web SDK makes
 * (BaseActivity2): status bar colour and font, fitting the content below it, resizing for the
 * keyboard.
 */
package com.gyf.immersionbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class ImmersionBar {
    private final Activity activity;
    private boolean fitsSystemWindows;
    private boolean darkFont;
    private int statusBarColor;
    private boolean keyboardEnable;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        this.darkFont = dark;
        return this;
    }

    public ImmersionBar statusBarColorInt(int color) {
        this.statusBarColor = color;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        this.keyboardEnable = enable;
        return this;
    }

    public void init() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(statusBarColor);
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
        if (keyboardEnable) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
