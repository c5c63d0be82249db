/*
 * Shows a tip dialog with a title, a message and one confirm button that dismisses it. Both
 * constructors inflate the layout and wire the button. onCreate, which runs on first show, sets
 * that view as content and sizes the window. The first constructor also makes the dialog
 * non-cancelable, so only the button closes it. The second constructor keeps back-key cancel and
 * runs a caller listener after dismissing.
 */
package com.renvalia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvalia.app.R;
import com.renvalia.app.util.ScreenUtils;

public class TipCommonDialog extends Dialog {

    private View view;

    public TipCommonDialog(Context context, String title, String content) {
        super(context);
        getContext().setTheme(R.style.dialog_no_black);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
        TextView tvTile = (TextView) view.findViewById(R.id.tip_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tip_content);
        tvTile.setText(title);
        tvContent.setText(content);

        view.findViewById(R.id.tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * onClickListener must be non-null. It runs after dismiss, so the dialog is already closing
     * when it does. Because Dialog stays cancelable by default, the back key closes the dialog
     * without calling it.
     */
    public TipCommonDialog(Context context, String title, String content, final View.OnClickListener onClickListener) {
        super(context);
        getContext().setTheme(R.style.dialog_no_black);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
        TextView tvTile = (TextView) view.findViewById(R.id.tip_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tip_content);
        tvTile.setText(title);
        tvContent.setText(content);

        view.findViewById(R.id.tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClickListener.onClick(v);
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(view);

        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        //设置宽度
        p.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.getScreenWidth(getContext()) / 5;
        // Applies the width computed above, which is the screen width minus a fifth: for example,
        // 1080 px gives 1080 - 216 = 864 px.
        getWindow().setAttributes(p);
    }
}
