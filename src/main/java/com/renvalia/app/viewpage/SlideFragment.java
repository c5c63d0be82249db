/*
 * A guide slide that inflates the layout passed in by the caller and uses Glide to load one of
 * three guide drawables into its gif_bg view. newInstance stores the layout id and index in the
 * arguments so they survive recreation; onCreate reads them back before onCreateView uses them.
 */
package com.renvalia.app.viewpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvalia.app.R;

public class SlideFragment extends Fragment {
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private static final String ARG_INDEX = "argIndex";

    private int layoutResId;
    private int mIndex;
    private View.OnClickListener doneListener;

    public static SlideFragment newInstance(int layoutResId,int index) {
        SlideFragment slideFragment = new SlideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        args.putInt(ARG_INDEX, index);
        slideFragment.setArguments(args);
        return slideFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the layout key, both values stay 0, and inflating layout 0 would not find a
        // layout.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
            mIndex = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);
        // Index 1 gives guide_1, 2 gives guide_2, and any other value, such as 0 or 3, gives
        // guide_3.
        int gif = mIndex == 1?R.drawable.guide_1:(mIndex == 2?R.drawable.guide_2:R.drawable.guide_3);
        ImageView gifView = view.findViewById(R.id.gif_bg);
        Glide.with(gifView.getContext())
                .load(gif)
                .into(gifView);
        return view;
    }

    public void setDoneListener(View.OnClickListener doneListener) {
        this.doneListener = doneListener;
    }
}
