/*
 * Shows a modal dialog with an optional title, a message and up to two buttons, whose texts are
 * set through chained with... calls before or between shows. onCreate inflates the layout once,
 * caches its views, fills them from the stored text and wires the buttons. show() refills the
 * views on every display, so text changed after the first show still appears. A click on either
 * button calls the matching ButtonListener method, if one is set, and then dismisses the dialog.
 */
package com.webank.cfasdk.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.webank.cfasdk.R;

public class CommonDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View dividerView;

    /**
     * Public and may be null; a click then only dismisses the dialog.
     */
    public ButtonListener listener;
    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Each with... method only stores its value and returns this for chaining; nothing reaches the
     * views until updateViews runs from onCreate or show.
     */
    public CommonDialog withListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }


    public CommonDialog withTitle(String title) {
        this.titleText = title;
        return this;
    }

    public CommonDialog withPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public CommonDialog withNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public CommonDialog withMessage(String message) {
        this.messageText = message;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.layout_cfa_common_dialog);
        // Outside taps do not close the dialog, but the back key still cancels it by the Dialog
        // default, and neither listener method is called then.
        this.setCanceledOnTouchOutside(false);
        bindViews();
        updateViews();
        bindListeners();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the views are bound before updateViews
        // touches them.
        super.show();
        updateViews();
    }

    private void bindListeners() {
        positiveButton.setOnClickListener(v -> onPositiveClicked(v));
        negativeButton.setOnClickListener(v -> onNegativeClicked(v));
    }

    private void updateViews() {
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // An empty message keeps whatever text the layout already holds, and unlike the title the
        // message view is never hidden.
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }

        // A button with null or empty text is hidden, so leaving one text unset gives a dialog
        // with only the other button.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // The divider is only shown when both buttons are visible
        if (positiveButton.getVisibility() == View.VISIBLE &&
                negativeButton.getVisibility() == View.VISIBLE) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        negativeButton = (Button) findViewById(R.id.negtive);
        positiveButton = (Button) findViewById(R.id.positive);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        dividerView = findViewById(R.id.column_line);
    }

    private void onPositiveClicked(View v) {
        if (this.listener != null) {
            listener.onPositive();
        }
        this.dismiss();
    }

    private void onNegativeClicked(View v) {
        if (this.listener != null) {
            listener.onNegative();
        }
        this.dismiss();
    }


    public interface ButtonListener {
        void onPositive();

        void onNegative();
    }

}
