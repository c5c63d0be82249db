/*
 * After the base setup, resolves each Constants.PAGE_TAB name to a drawable id through the
 * application, then hands these icons with the tab titles and page URLs to initView, which builds
 * the tabs.
 */
package com.renvalia.app.viewpage;

import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.viewpage.union.BaseMainV2Activity;

/** The main screen: bottom tabs from BuildConfig, each a web page (CommonFragment). */
public class MainActivity extends BaseMainV2Activity {

    @Override
    public void initViews() {
        super.initViews();
        int[] icons = new int[Constants.PAGE_TAB.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = BaseApplication.application.getDrawableId(Constants.PAGE_TAB[i]);
        }
        initView(icons, Constants.TITLES, Constants.PAGE_URL);
    }
}
