// Stand-in for AppIntro (the only served version, 4.1.0, lacks SliderPage): slides in a pager with Next/Done.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The added slides in a pager, with a progress button that shows Next and, on the last slide,
 * Done (onDonePressed), and a Skip button (onSkipPressed) unless it is hidden.
 */
public abstract class AppIntro2 extends AppCompatActivity {
    private final List<Fragment> mSlides = new ArrayList<>();
    private ViewPager mPager;
    private Button mNextButton;
    private Button mSkipButton;
    private int mCurrent = 0;

    /**
     * Buttons here are plain text and there is no page indicator, unlike the library's AppIntro2,
     * which shows an arrow button and dots.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mPager = new ViewPager(this);
        mPager.setId(View.generateViewId());
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) { return mSlides.get(position); }

            @Override
            public int getCount() { return mSlides.size(); }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = mCurrent < mSlides.size() ? mSlides.get(mCurrent) : null;
                mCurrent = position;
                updateButtons();
                onSlideChanged(old, mSlides.get(position));
            }
        });
        root.addView(mPager);

        mNextButton = addButton(root, Gravity.BOTTOM | Gravity.END);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrent < mSlides.size() - 1) {
                    mPager.setCurrentItem(mCurrent + 1);
                } else {
                    onDonePressed(mSlides.get(mCurrent));
                }
            }
        });
        mSkipButton = addButton(root, Gravity.BOTTOM | Gravity.START);
        mSkipButton.setText("Skip");
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipPressed(mSlides.get(mCurrent));
            }
        });
        setContentView(root);
    }

    private Button addButton(FrameLayout root, int gravity) {
        Button button = new Button(this);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.argb(60, 0, 0, 0));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        root.addView(button, params);
        return button;
    }

    private void updateButtons() {
        mNextButton.setText(mCurrent == mSlides.size() - 1 ? "Done" : "Next");
    }

    public void addSlide(Fragment fragment) {
        mSlides.add(fragment);
        mPager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    public void showSkipButton(boolean show) { mSkipButton.setVisibility(show ? View.VISIBLE : View.GONE); }

    public void setProgressButtonEnabled(boolean enabled) { mNextButton.setVisibility(enabled ? View.VISIBLE : View.GONE); }

    /**
     * Ignored in this stub, whereas AppIntro vibrates on button presses when this is set.
     */
    public void setVibrate(boolean vibrate) { }

    public void onSkipPressed(Fragment currentFragment) { }

    public void onDonePressed(Fragment currentFragment) { }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) { }
}
