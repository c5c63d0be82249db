package com.webank.mbank.facelight.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The full-screen light of the reflect check: it shows the colour the check asks for.
 */
public class ReflectView extends View {
    private int reflectColor;

    public ReflectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReflectColor(int color) {
        reflectColor = color;
        setBackgroundColor(color);
    }

    public int getReflectColor() {
        return reflectColor;
    }
}
