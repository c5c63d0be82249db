package com.webank.cfasdk.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.webank.cfasdk.R;
import com.webank.cfasdk.WebankCfaSDKDataConfig;
import com.webank.cfasdk.base.CfaSDKConfig;

/**
 * The title bar of the web SDK's pages: the SDK pages' bar with a close button, styled from the
 * launch's TitleBarConfig (CfaSDKConfig). The close button sits next to back (LEFT) or at the far
 * end (RIGHT); it shows closeText if set, else the close icon.
 */
public class TitleBar extends com.webank.mbank.facelight.ui.widget.TitleBar {
    private final TextView close;

    public interface OnBackClickListener {
        void onBackClick();
    }

    public interface OnCloseClickListener {
        void onCloseClick();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebankCfaSDKDataConfig.TitleBarConfig config = CfaSDKConfig.get().getTitleBarConfig();
        if (config == null) {
            config = WebankCfaSDKDataConfig.TitleBarConfig.newBuilder().build();
        }
        setBackgroundColor(config.getBackgroundColor());
        title.setTextColor(config.getTitleTextColor());
        leftText.setTextColor(config.getTitleTextColor());
        ((ImageView) findViewById(R.id.title_bar_back)).setImageResource(config.getBackButtonDrawableRes());
        close = config.getCloseButtonLocation() == WebankCfaSDKDataConfig.CloseButtonLocation.LEFT
                ? (TextView) findViewById(R.id.title_bar_close) : right;
        if (config.getCloseText() != null) {
            close.setText(config.getCloseText());
            close.setTextColor(config.getCloseTextColor());
        } else {
            close.setCompoundDrawablesWithIntrinsicBounds(config.getCloseDrawableRes(), 0, 0, 0);
        }
    }

    public void setCloseButtonVisibility(int visibility) {
        close.setVisibility(visibility);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        left.setOnClickListener(v -> listener.onBackClick());
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        close.setOnClickListener(v -> listener.onCloseClick());
    }
}
