/*
 * Stand-in for the AppIntro library (not served by any registry here): a small working
 * replacement. The added slides stand in a ViewPager; a bottom bar holds Skip, a dot indicator and
 * Next / Done, all built in code. The buttons carry the app's ids "skip", "next" and "done" when
 * the app defines them.
 */
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button skip;
    private Button next;
    private Button done;
    private TextView indicator;
    private View separator;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private boolean showIndicator = true;
    private boolean progressButtonEnabled = true;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        separator = new View(this);
        separator.setBackgroundColor(Color.LTGRAY);
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        FrameLayout bar = new FrameLayout(this);
        skip = button("skip", "SKIP", Gravity.START | Gravity.CENTER_VERTICAL, bar);
        next = button("next", ">", Gravity.END | Gravity.CENTER_VERTICAL, bar);
        done = button("done", "DONE", Gravity.END | Gravity.CENTER_VERTICAL, bar);
        indicator = new TextView(this);
        bar.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = current < slides.size() ? slides.get(current) : null;
                current = position;
                updateBar();
                onSlideChanged(old, slides.get(position));
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(currentSlide());
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(current + 1);
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(currentSlide());
            }
        });
    }

    private Button button(String idName, String text, int gravity, FrameLayout bar) {
        Button button = new Button(this);
        int id = getResources().getIdentifier(idName, "id", getPackageName());
        button.setId(id != 0 ? id : View.generateViewId());
        button.setText(text);
        button.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        pager.getAdapter().notifyDataSetChanged();
        updateBar();
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(current);
    }

    private void updateBar() {
        boolean last = current >= slides.size() - 1;
        next.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        done.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < slides.size(); i++) {
            dots.append('\u25CF');
        }
        android.text.SpannableString text = new android.text.SpannableString(dots);
        for (int i = 0; i < slides.size(); i++) {
            text.setSpan(new android.text.style.ForegroundColorSpan(i == current ? selectedColor : unselectedColor),
                    i, i + 1, 0);
        }
        indicator.setText(text);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (pager != null && pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    public void showSeparator(boolean show) {
        separator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showPagerIndicator(boolean show) {
        showIndicator = show;
        updateBar();
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
        updateBar();
    }

    public void setNextArrowColor(int color) {
        next.setTextColor(color);
    }

    public void setIndicatorColor(int selected, int unselected) {
        selectedColor = selected;
        unselectedColor = unselected;
        updateBar();
    }

    public void setDoneText(CharSequence text) {
        done.setText(text);
    }

    public void setColorDoneText(int color) {
        done.setTextColor(color);
    }

    public void setSkipText(CharSequence text) {
        skip.setText(text);
    }

    public void setColorSkipButton(int color) {
        skip.setTextColor(color);
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
