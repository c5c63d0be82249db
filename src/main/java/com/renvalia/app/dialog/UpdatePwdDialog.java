/*
 * Dialog with a message and cancel and confirm buttons; each button closes the dialog and then
 * calls its listener method. A null content shows the tip_update_pwd string. Touches outside do
 * not close it, but the back key still can, and then neither listener method runs.
 */
package com.renvalia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvalia.app.R;

/** Tells the user that the password must be changed now; confirm goes to the change screen. */
public class UpdatePwdDialog extends Dialog {

    public interface OnCommonDialogInterface {
        void onCancel();

        void onConfirm();
    }

    public UpdatePwdDialog(Context context, final OnCommonDialogInterface listener, String content) {
        super(context, R.style.dialog_no_black);
        setContentView(R.layout.dialog_update_pwd);
        ((TextView) findViewById(R.id.tip_content)).setText(content != null ? content : context.getString(R.string.tip_update_pwd));
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed when the listener runs, so a
                // listener that opens another screen leaves nothing behind.
                dismiss();
                listener.onCancel();
            }
        });
        findViewById(R.id.tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
        setCanceledOnTouchOutside(false);
    }
}
