/*
 * Shows a titleless confirmation dialog with a tip text and up to two buttons, configured through
 * chained setters and reporting through a ClickListener. onCreate reads the texts once, when the
 * dialog is first created, so the setters must run before the first show. show keeps the window
 * unfocusable while it applies immersive flags to the decor view, then makes it focusable again.
 */
package com.webank.recordverify.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.face.SystemUtils;
import com.webank.cfasdk.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private String tipText;
    private String yesText;
    private String noText;
    private ClickListener clickListener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setNoText(String noText) {
        this.noText = noText;
        return this;
    }

    public ConfirmDialog setYesText(String yesText) {
        this.yesText = yesText;
        return this;
    }

    public ConfirmDialog setTipText(String tipText) {
        this.tipText = tipText;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Each button reports to the listener if one is set, then the dialog closes; without a
        // listener a click still dismisses.
        int id = v.getId();
        if (id == R.id.wb_rv_button_yes) {
            if (clickListener != null) clickListener.onYesClick();
        } else if (id == R.id.wb_rv_button_no) {
            if (clickListener != null) clickListener.onNoClick();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wb_rv_dialog_layout);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.wb_rv_root_view);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // The width is the screen width less 48 dp on each side: 1080 px at density 3 gives 1080 -
        // 288 = 792 px. The cast requires the root view's parent to be a FrameLayout.
        lp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() - 2 * SystemUtils.dpToPx(getContext(), 48f);
        rootView.setLayoutParams(lp);

        TextView tipTV = (TextView) findViewById(R.id.wb_rv_dialog_tip);
        tipTV.setText(tipText);

        TextView yesButton = (TextView) findViewById(R.id.wb_rv_button_yes);
        yesButton.setText(yesText);
        TextPaint textPaint = yesButton.getPaint();
        float yesTextLength = 0;
        // measureText runs only for non-null text, and a missing text counts as width 0.
        if (null != yesText) {
            yesTextLength = textPaint.measureText(yesText);
        }

        TextView noButton = (TextView) findViewById(R.id.wb_rv_button_no);
        noButton.setText(noText);

        float noTextLength = 0;
        if (null != noText) {
            noTextLength = textPaint.measureText(noText);
        }


        SystemUtils.dpToPx(getContext(), 30f);
        Math.max(yesTextLength, noTextLength);
        LinearLayout.LayoutParams yesLayoutParams = (LinearLayout.LayoutParams) yesButton.getLayoutParams();

        LinearLayout.LayoutParams noLayoutParams = (LinearLayout.LayoutParams) noButton.getLayoutParams();

        noButton.setLayoutParams(noLayoutParams);
        yesButton.setLayoutParams(yesLayoutParams);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        // A button stays hidden unless its text was set, so setting only the yes text gives a
        // one-button dialog.
        yesButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        if (null != yesText)
            yesButton.setVisibility(View.VISIBLE);
        if (null != noText)
            noButton.setVisibility(View.VISIBLE);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }


    @Override
    public void show() {
        // The window is shown without focus, so the immersive flags are on the decor view before
        // it takes focus. Clearing the flag afterwards lets the buttons receive input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        final View decorView = getWindow().getDecorView();
        applyImmersiveFlags(decorView);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void applyImmersiveFlags(final View decorView) {

        // These flags exist only from KitKat on; older versions leave the decor view unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Receives the click before the dialog dismisses.
     */
    public interface ClickListener {
        void onYesClick();

        void onNoClick();

    }

}
