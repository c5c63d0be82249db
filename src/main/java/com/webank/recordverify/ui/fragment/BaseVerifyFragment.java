/*
 * Builds each screen from a shared frame layout and leaves the content to subclasses. onCreateView
 * inflates the frame, keeps the inflater and the content container, looks up the title bar inside
 * that container, and only then calls the subclass's initContentView. inflateContent,
 * findContentView and the title bar setters depend on those fields, so they work only from
 * initContentView onward. getActivityString gives subclasses resource strings without failing when
 * the fragment is detached.
 */
package com.webank.recordverify.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.webank.cfasdk.R;
import com.webank.normal.tools.WLogger;
import com.webank.mbank.facelight.ui.widget.TitleBar;

/**
 * fragment的基类
 */
public abstract class BaseVerifyFragment extends Fragment implements View.OnClickListener {
    private LayoutInflater layoutInflater;
    private TitleBar titleBar;
    private LinearLayout contentContainer;

    public void setLeftText(String text) {
        titleBar.setLeftText(text);
    }

    /**
     * The cast is unchecked, so a wrong target type shows up as a ClassCastException at the
     * caller's assignment. An id that is not under the container gives null.
     */
    public <T> T findContentView(int resId) {
        return (T) contentContainer.findViewById(resId);
    }

    public void setTitleOnly(String text) {
        titleBar.setTitleOnly(text);
    }

    /**
     * The view is inflated without a parent, so match-parent layout params are set by hand. The
     * container is returned, not the inflated view.
     */
    public View inflateContent(int resId) {
        View targetView = layoutInflater.inflate(resId, null);
        targetView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentContainer.addView(targetView);
        return contentContainer;
    }

    public abstract void initContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.wb_rv_base_fragment_layout, container, false);
        contentContainer = (LinearLayout) view.findViewById(R.id.wb_rv_contain);
        titleBar = findContentView(R.id.wb_rv_title_bar);

        initContentView();
        return view;
    }

    /**
     * A null listener is ignored and any listener already set stays in place.
     */
    public void setTitleBarClickListener(TitleBar.ClickListener clickListener) {
        if (clickListener != null) {
            titleBar.setClickListener(clickListener);
        }
    }

    public void setTitleText(String text) {
        titleBar.setTitle(text);
    }

    /**
     * getString needs an attached activity. When the fragment is detached, this logs and returns
     * "" instead.
     */
    public String getActivityString(int resId) {
        if (isAdded()) {
            return getString(resId);
        } else {
            WLogger.e("BaseFragment", "the Fragment is not attached to Activity");
        }
        return "";
    }

    // 监听点击事件
    @Override
    public void onClick(View v) {

    }
}
