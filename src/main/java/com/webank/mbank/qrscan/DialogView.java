/*
 * Shows a modal dialog with an optional title, optional content and up to two buttons, set up
 * through the nested Builder, whose create() passes the Builder to the private constructor. The
 * constructor copies the Builder's values into fields. onCreate then inflates the layout, sizes
 * the root view, fills in the texts and shows or hides each button and the divider between them,
 * depending on which button texts were given. A click on either button calls that button's
 * listener, if one was set, and then dismisses the dialog. The fields are read only in onCreate,
 * so every value must be set on the Builder before create().
 */
package com.webank.mbank.qrscan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.webank.cfasdk.R;

public class DialogView extends Dialog implements View.OnClickListener{
    /**
     * A null text means the value was not set; onCreate hides the title when it is empty and hides
     * a button whose text is null.
     */
    private String mTitle, mContent, mPositiveText, mNegativeText;

    private PositiveListener positiveListener;
    private NegativeListener negativeListener;
    /**
     * Sizes are in pixels, and 0 means not set: width then falls back to a width computed from the
     * screen, and height to the layout's own value.
     */
    private int dialogWidth;
    private int dialogHeight;
    private DialogListener mListener;


    private TextView mPositiveButton, mNegativeButton;
    /**
     * Only non-null or non-zero Builder values are copied, so anything left unset keeps the Java
     * default of null or 0, which onCreate reads as not set.
     */
    private DialogView (Builder builder){
        super(builder.context,R.style.custom_dialog);
        if(builder.content != null){
            this.mContent = builder.content;
        }
        if(builder.mPositiveText != null){
            this.mPositiveText = builder.mPositiveText;
        }
        if(builder.mNegativeText != null){
            this.mNegativeText = builder.mNegativeText;
        }
        if(builder.positiveListener != null){
            this.positiveListener = builder.positiveListener;
        }
        if(builder.negativeListener != null){
            this.negativeListener = builder.negativeListener;
        }
        if(builder.width != 0){
            this.dialogWidth = builder.width;
        }
        if(builder.height != 0){
            this.dialogHeight = builder.height;
        }
        if(builder.title != null){
            this.mTitle = builder.title;
        }
    }


    @Override
    public void onClick(View v) {
        // Both buttons share this listener, which onCreate attaches, so the view id decides which
        // callback runs.
        int i = v.getId();
        if (i == R.id.my_button_yes) {
            if (positiveListener != null) {
                positiveListener.onYesClick();
            }
        } else if (i == R.id.my_button_no) {
            if (negativeListener != null) {
                negativeListener.onNoClick();
            }
        }
        // Runs for either button, whether or not a listener is attached, so every button click
        // closes the dialog.
        dismiss();
    }

    public interface PositiveListener{
        void onYesClick();
    }
    public interface  NegativeListener{
        void onNoClick();
    }
    public interface  DialogListener{
        void onYesClick();
        void onNoClick();
    }

    // convert the dp into pix
    public  int dip2px(Context context, float f) {
        // Multiplies dp by the screen density, and the +0.5 rounds to the nearest pixel before the
        // int cast truncates; for example, 30 dp at density 2.75 gives 82.5 + 0.5 = 83.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (f * scale + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.we_qrcode_video_dialog);
        LinearLayout layout = (LinearLayout) findViewById(R.id.my_root_view);
        // The cast requires the layout to put my_root_view inside a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth() ;
        // Default width is the screen width minus a 30 dp margin on each side; for example, 1080
        // px at density 3 gives 1080 - 2 * 90 = 900 px.
        params.width = width - 2 * dip2px(getContext(), 30);
        // An explicit Builder width replaces the computed width entirely and is taken as pixels,
        // not dp.
        if(dialogWidth != 0){
            params.width = dialogWidth;
        }
        if(dialogHeight != 0){
            params.height = dialogHeight;
        }
        layout.setLayoutParams(params);
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        // Empty or null content leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(mContent)) {
            tv_content.setText(mContent);
        }
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if(!TextUtils.isEmpty(mTitle)){
            tv_title.setText(mTitle);
        }else{
            tv_title.setVisibility(View.GONE);
        }
        mPositiveButton = (TextView) findViewById(R.id.my_button_yes);
        // A button becomes visible only when its text was given; a button without text is hidden
        // further down.
        if (mPositiveText != null && mPositiveButton != null) {
            mPositiveButton.setVisibility(View.VISIBLE);
            mPositiveButton.setText(mPositiveText);
        }
        mNegativeButton = (TextView) findViewById(R.id.my_button_no);
        if (mNegativeText != null && mNegativeButton != null) {
            mNegativeButton.setVisibility(View.VISIBLE);
            mNegativeButton.setText(mNegativeText);
        }
        View buttonLine = findViewById(R.id.button_line);
        // The divider separates two buttons, so it is hidden whenever either button is missing.
        if(mNegativeText == null || mPositiveText == null){
            buttonLine.setVisibility(View.GONE);
        }
        if(mNegativeText == null) {
            mNegativeButton.setVisibility(View.GONE);
        }
        if(mPositiveText == null) {
            mPositiveButton.setVisibility(View.GONE);
        }
        // Listeners are attached even to hidden buttons, which receive no clicks while their
        // visibility is GONE.
        mNegativeButton.setOnClickListener(this);
        mPositiveButton.setOnClickListener(this);
        // setting the dialog can't be canceled by outside click
        setCanceledOnTouchOutside(false);
    }

    /**
     * Collects the dialog settings through chained setters that return this; each create() builds
     * a new dialog from the values held at that moment.
     */
    public static class Builder{
        private int height, width;
        private String title, content, mNegativeText, mPositiveText;
        private DialogListener listener;
        private PositiveListener positiveListener;
        private NegativeListener negativeListener;
        private Context context;
        public Builder(Context context){
            this.context = context;
        }

        public DialogView create(){

            return new DialogView(this);
        }
        // the content of dialog
        public Builder setContent(String content){
            this.content = content;
            return this;
        }
        /**
         * Value in pixels; 0 keeps the height from the layout.
         */
        public Builder setDialogHeight(int height) {
            this.height = height;
            return this;
        }
        /**
         * Value in pixels; 0 keeps the screen-based width from onCreate.
         */
        public Builder setDialogWidth(int width){
            this.width = width;
            return this;
        }
        /**
         * A null text hides the negative button; a null listener still lets a click dismiss the
         * dialog.
         */
        public Builder setNegativeButton(String negativeText, NegativeListener listener){
            this.negativeListener = listener;
            this.mNegativeText = negativeText;
            return this;
        }
        /**
         * Same rules as the negative button: null text hides the button, and a click without a
         * listener only dismisses.
         */
        public Builder setPositiveButton(String positiveText, PositiveListener listener){
            this.mPositiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }
        public Builder setTitle(String title){
            this.title = title;
            return this;
        }
    }



}
