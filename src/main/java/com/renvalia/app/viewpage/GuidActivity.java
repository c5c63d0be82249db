/*
 * Shows a three-page swipeable intro built from one layout with different backgrounds. Tapping the
 * last page sets the first_in_key preference to false, opens MainActivity for buyer or union
 * builds and LoginActivity otherwise, and closes the intro.
 */
package com.renvalia.app.viewpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvalia.app.R;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidActivity extends Activity {
    /**
     * Holds the three prebuilt pages in swipe order; the adapter serves these same instances and
     * never inflates new ones.
     */
    private List<View> listViews;
    private ViewPager guide_pager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        guide_pager = (ViewPager) findViewById(R.id.guide_pager);
        listViews = new ArrayList<>();
        ViewGroup guidParent = (ViewGroup) findViewById(R.id.guid_parent);
        LayoutInflater inflater = LayoutInflater.from(this);
        // guidParent is passed with attach set to false, so the page gets layout params without
        // being added to that parent.
        View guideView = inflater.inflate(R.layout.guide_paper, guidParent, false);
        guideView.setBackgroundResource(R.drawable.driver_guide_1);
        View guideView2 = inflater.inflate(R.layout.guide_paper, guidParent, false);
        guideView2.setBackgroundResource(R.drawable.driver_guide_2);
        View guideView3 = inflater.inflate(R.layout.guide_paper, guidParent, false);
        guideView3.setBackgroundResource(R.drawable.driver_guide_3);
        // The whole last page is the tap target for entering the app.
        guideView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterApp();
            }
        });
        View startApp = guideView3.findViewById(R.id.start_app_iv);
        // start_app_iv is hidden, so its listener below fires only if the view is made visible.
        startApp.setVisibility(View.GONE);
        listViews.add(guideView);
        listViews.add(guideView2);
        listViews.add(guideView3);
        guide_pager.setAdapter(pagerAdapter);
        startApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterApp();
            }
        });
    }


    private void enterApp() {
        // The preference is written before either screen opens, so it is set on both paths.
        SharedPreferencesUtils.setParam("first_in_key", false);
        //如果是买家APP或者联盟版，未登录便可以直接启动，其他版本走登录
        if(Constants.isBuyerApp()||Constants.isUnionApp()){
            Intent intent1 = new Intent(this, MainActivity.class);
            startActivity(intent1);
        }else{
            Intent intent1 = new Intent(this, LoginActivity.class);
            startActivity(intent1);
        }
        // finish removes the intro from the back stack, so pressing Back from the next screen does
        // not return here.
        finish();    }

    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return listViews.size();
        }

        // Removes the page from the pager but keeps it in listViews, so the same view is added
        // again when swiped back.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listViews.get(position));
        }

        // Adds the stored page and returns that view as its key, which isViewFromObject then
        // matches by identity.
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listViews.get(position));
            return listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    };

}
