/*
 * Runs a three-slide intro built from layouts, and on skip or done records that the first launch
 * is over, then opens the main screen or the login screen depending on app flavour checks.
 */
package com.renvalia.app.viewpage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvalia.app.R;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.github.paolorotolo.appintro.AppIntro;

public class AppIntroActivity extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The second argument numbers the slides 1 to 3; the one variable is reused for each slide
        // after it is added.
        SlideFragment fg1 = SlideFragment.newInstance(R.layout.intro1,1);
        addSlide(fg1);

        fg1 = SlideFragment.newInstance(R.layout.intro2,2);
        addSlide(fg1);

        fg1 = SlideFragment.newInstance(R.layout.intro3,3);
        addSlide(fg1);

        showSeparator(false);
        showPagerIndicator(true);
        setProgressButtonEnabled(true);
        setNextArrowColor(Color.parseColor("#FFFAD256"));
        setIndicatorColor(Color.parseColor("#FFCE200E"),Color.parseColor("#cccccc"));
        setDoneText("进入>>");
        setColorDoneText(Color.parseColor("#FFFAD256"));
        setSkipText("跳过>>");
        setColorSkipButton(Color.parseColor("#FFFAD256"));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // The library's handling runs before the app is entered.
        super.onSkipPressed(currentFragment);
        enterApp();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        enterApp();
    }

    private void enterApp(){
        // Stored as a Boolean in the general settings file, where FIRST_IN_KEY is read back
        // through getParam.
        SharedPreferencesUtils.setParam(SharedPreferencesUtils.FIRST_IN_KEY,false);
        // Buyer and union apps go straight to MainActivity; every other flavour opens
        // LoginActivity.
        if(Constants.isBuyerApp() || Constants.isUnionApp()){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }else {
            startActivity(new Intent(this,LoginActivity.class));
        }
        // Finishing removes the intro from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
