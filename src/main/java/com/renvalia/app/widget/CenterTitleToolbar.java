/*
 * Adds its own TextView, centred by its layout gravity, to a support Toolbar and blanks the
 * built-in title, so only text given to setCenterTitle shows, in the middle of the bar.
 */
package com.renvalia.app.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Toolbar whose title stands in the middle. */
public class CenterTitleToolbar extends Toolbar {
    private final TextView centerTitle;

    public CenterTitleToolbar(Context context) {
        this(context, null);
    }

    public CenterTitleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerTitle = new TextView(context);
        // The size is in sp, so it follows the user's font scale.
        centerTitle.setTextSize(18);
        addView(centerTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Clearing the standard title keeps it from showing at the start beside the centred one.
        setTitle("");
    }

    public void setCenterTitle(CharSequence title) {
        centerTitle.setText(title);
    }
}
