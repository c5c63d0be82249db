/*
 * Lets a developer set the web host used by dev builds, with the field prefilled from the stored
 * dev IP or, if none is stored, UrlConstants.DEV_WEB_IP. Confirming trims the input and rejects an
 * empty value with a toast. Any other text is accepted without format checks, saved to the static
 * field and preferences, and followed by a recompute of the domains.
 */
package com.renvalia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.renvalia.app.R;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.app.util.ToastUtil;

/**
 * 设置开发环境WEB地址的弹出框
 */

public class UpdateUrlDialog extends Dialog {

    private View view;

    public UpdateUrlDialog(Context context) {
        super(context);
        getContext().setTheme(R.style.dialog_no_black);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_update_web_url, null);
        initView();
    }

    private void initView(){

        EditText etWebUrl = (EditText) view.findViewById(R.id.et_url);

        String devIp = SharedPreferencesUtils.getDevIp();
        etWebUrl.setText(TextUtils.isEmpty(devIp) ? UrlConstants.DEV_WEB_IP : devIp);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webUrl = etWebUrl.getText().toString().trim();
                if (TextUtils.isEmpty(webUrl)){
                    tipMsg("请输入WEB域名地址");
                    return;
                }

                // Both stores are written before updateDomain, which reads the preference first
                // and falls back to DEV_WEB_IP. updateDomain refreshes only HOST_APP and HOST_WEB,
                // and the IP changes only HOST_WEB, and only in dev flavors.
                UrlConstants.DEV_WEB_IP = webUrl;
                SharedPreferencesUtils.setDevIp(webUrl);
                UrlConstants.updateDomain();
                tipMsg("设置成功");
                dismiss();
            }
        });
    }

    public void tipMsg(String msg){
        ToastUtil.makeText(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(view);
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        //设置宽度
        p.width = (int) (d.getWidth() * 0.85);
        // Width is 85% of the display: for example, 1080 px gives (int) 918.0 = 918 px.
        getWindow().setAttributes(p);
    }
}
