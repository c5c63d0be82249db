/*
 * Base for the face-check fragments. onCreateView inflates a shell layout, finds its content
 * container and title bar, then calls the subclass's initView, which builds the screen inside that
 * container through addLayout. The fields are null until onCreateView has run, and hideTip and
 * addLayout depend on them.
 */
package app.face.live.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.webank.cfasdk.R;
import com.webank.mbank.facelight.ui.widget.TitleBar;
import com.webank.normal.tools.WLogger;

public abstract class BaseFaceFragment extends Fragment implements View.OnClickListener {
    public LinearLayout containerLayout;
    public TitleBar titleBar;
    public LayoutInflater layoutInflater;

    /**
     * Empty default, so clicks are ignored unless a subclass overrides this.
     */
    @Override
    public void onClick(View view) {
    }

    public void hideTip() {
        titleBar.tip.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.wb_face_light_base_old_fragment_layout, container, false);
        containerLayout = view.findViewById(R.id.wb_face_light_contain);
        titleBar = containerLayout.findViewById(R.id.wb_face_light_title_bar);
        initView();
        return view;
    }

    /**
     * While attached, returns the resource color. Otherwise it logs and returns 0, which as a
     * color int is fully transparent black.
     */
    public int getColorSafe(int id) {
        if (isAdded()) {
            return getResources().getColor(id);
        } else {
            WLogger.e("BaseFragment", "the faceRecordFragment is not attached to Activity");
        }

        return 0;
    }

    public abstract void initView();

    /**
     * Inflates the layout with no parent, sizes it to fill the container and appends it. The
     * container is returned, not the new view.
     */
    public View addLayout(int layoutId) {
        View view = layoutInflater.inflate(layoutId, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        containerLayout.addView(view);
        return containerLayout;
    }
}
