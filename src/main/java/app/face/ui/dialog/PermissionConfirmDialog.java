/*
 * Shows a confirmation dialog with a title, a tip and yes/no buttons whose texts come from public
 * fields. These fields must be set before the dialog is first shown, because onCreate reads them
 * when it builds the views. A yes click calls the listener's onRequestConfirmed and a no click
 * calls its onPermissionRejected, and either click then dismisses the dialog. A null title,
 * yesText or noText hides the matching view.
 */
package app.face.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.face.SystemUtils;
import com.webank.cfasdk.R;

public class PermissionConfirmDialog extends Dialog implements View.OnClickListener {
    public String noText;
    /**
     * onClick calls this directly, so it must be set before a button can be clicked.
     */
    public ConfirmDialogListener listener;
    public String tip;
    public TextView tipView;
    public String title;
    public String yesText;

    public interface ConfirmDialogListener {
        void onPermissionRejected();

        void onRequestConfirmed();
    }

    public PermissionConfirmDialog(Context context) {
        super(context);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.wb_face_light_button_yes) {
            this.listener.onRequestConfirmed();
        } else if (id == R.id.wb_face_light_button_no) {
            this.listener.onPermissionRejected();
        }
        // Runs after the listener callback, so the dialog closes whichever button was pressed.
        dismiss();
    }

    @Override // android.app.Dialog
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wb_face_light_dialog_old_layout);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.wb_face_light_root_view);
        // The cast expects the root view's parent to supply FrameLayout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        // Leaves a 30 dp margin on each side; if dpToPx gives 90, a 1080-pixel-wide display yields
        // a 900-pixel width.
        layoutParams.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() - (SystemUtils.dpToPx(getContext(), 30.0f) * 2);
        linearLayout.setLayoutParams(layoutParams);
        TextView titleView = (TextView) findViewById(R.id.wb_face_light_dialog_title);
        titleView.setText(this.title);
        this.tipView = (TextView) findViewById(R.id.wb_face_light_dialog_tip);
        this.tipView.setText(this.tip);
        TextView yesButton = (TextView) findViewById(R.id.wb_face_light_button_yes);
        yesButton.setText(this.yesText);
        TextPaint paint = yesButton.getPaint();
        float yesTextWidth = paint.measureText(this.yesText);
        TextView noButton = (TextView) findViewById(R.id.wb_face_light_button_no);
        noButton.setText(this.noText);
        // A null noText counts as zero width, so the maximum falls to the yes width.
        float noTextWidth = this.noText != null ? paint.measureText(this.noText) : 0.0f;
        float dpToPx = SystemUtils.dpToPx(getContext(), 30.0f);
        float maxTextWidth = Math.max(yesTextWidth, noTextWidth);
        LinearLayout.LayoutParams yesParams = (LinearLayout.LayoutParams) yesButton.getLayoutParams();
        yesButton.setLayoutParams(yesParams);
        LinearLayout.LayoutParams noParams = (LinearLayout.LayoutParams) noButton.getLayoutParams();
        noButton.setLayoutParams(noParams);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        // Both buttons start hidden and reappear below only when their text is non-null.
        yesButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        if (this.title == null) {
            titleView.setVisibility(View.GONE);
        }
        if (this.yesText != null) {
            yesButton.setVisibility(View.VISIBLE);
        }
        if (this.noText != null) {
            noButton.setVisibility(View.VISIBLE);
        }
        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
    }
}
