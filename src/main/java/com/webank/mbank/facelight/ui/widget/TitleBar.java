package com.webank.mbank.facelight.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.webank.cfasdk.R;

/**
 * Title bar of the SDK pages (face, record and web pages): back arrow with an optional text on the
 * left, centred title, optional text on the right, and a tip line.
 */
public class TitleBar extends RelativeLayout {
    protected final View left;
    protected final TextView leftText;
    protected final TextView title;
    protected final TextView right;
    /** The tip line under the title. */
    public final TextView tip;
    private ClickListener clickListener;

    public interface ClickListener {
        void onLeftClick();

        void onRightClick();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_cfa_title_bar, this, true);
        left = findViewById(R.id.title_bar_left);
        leftText = findViewById(R.id.title_bar_left_text);
        title = findViewById(R.id.title_bar_title);
        right = findViewById(R.id.title_bar_right);
        tip = findViewById(R.id.title_bar_tip);
        left.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onLeftClick();
            }
        });
        right.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onRightClick();
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** Only the title: no back arrow, no right text. */
    public void setTitleOnly(String text) {
        title.setText(text);
        left.setVisibility(GONE);
        right.setVisibility(GONE);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
        leftText.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        right.setText(text);
        right.setVisibility(VISIBLE);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
