/*
 * Creates one CommonFragment per url up front, with its index, so page i always shows urls[i] and
 * the page count is the array length.
 */
package com.renvalia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.renvalia.app.viewpage.CommonFragment;

import java.util.ArrayList;
import java.util.List;

/** Pages of the four-tab shell (BaseMainActivity): one web tab per url. */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    public List<CommonFragment> fragments = new ArrayList<>();

    public FragmentPagerAdapter(FragmentManager fm, String[] urls) {
        super(fm);
        for (int i = 0; i < urls.length; i++) {
            fragments.add(CommonFragment.newInstance(i, urls[i]));
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Hands out the pre-built fragment rather than creating a new one, so the list holds each
        // page instance.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
