/*
 * Shows a full-screen introduction of five AppIntro2 slides, each built from a SliderPage with a
 * title, description, image and background color. The skip button is hidden, so the user moves
 * through the slides with the progress button, and Done closes the activity.
 */
package com.mimenix.wordsperminute;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

public class IntroActivity extends AppIntro2
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Immersive mode hides the status bar and the navigation bar while the slides are shown.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        SliderPage firstSliderPage  = new SliderPage();
        // Only the first slide sets a title typeface.
        firstSliderPage.setTitleTypeface("sans-serif-light");
        // The title is split over two lines, with the greeting above the app name.
        firstSliderPage.setTitle(getString(R.string.Welcome_to) + "\n" + getString(R.string.app_name));
        firstSliderPage.setDescription(getString(R.string.intro_words_per_minute));
        firstSliderPage.setImageDrawable(R.drawable.logo_no_bg_512x512);
        firstSliderPage.setBgColor(Color.parseColor("#3B917F"));

        addSlide(AppIntroFragment.newInstance(firstSliderPage));

        SliderPage secondSliderPage = new SliderPage();
        secondSliderPage.setTitle(getString(R.string.intro_stopwatch_title));
        secondSliderPage.setDescription(getString(R.string.intro_stopwatch_descript));
        secondSliderPage.setImageDrawable(R.drawable.stopwatch_128x128);
        secondSliderPage.setBgColor(Color.parseColor("#B06B49"));

        addSlide(AppIntroFragment.newInstance(secondSliderPage));

        SliderPage thirdSliderPage = new SliderPage();
        thirdSliderPage.setTitle(getString(R.string.intro_reading_speed_title));
        thirdSliderPage.setDescription(getString(R.string.intro_reading_speed_descript));
        thirdSliderPage.setImageDrawable(R.drawable.calc_128x128);
        thirdSliderPage.setBgColor(Color.parseColor("#CE7174"));

        addSlide(AppIntroFragment.newInstance(thirdSliderPage));

        SliderPage fourthSliderPage = new SliderPage();
        fourthSliderPage.setTitle(getString(R.string.intro_progress_title));
        fourthSliderPage.setDescription(getString(R.string.intro_progress_descript));
        fourthSliderPage.setImageDrawable(R.drawable.progress_256x256);
        fourthSliderPage.setBgColor(Color.parseColor("#808591"));

        addSlide(AppIntroFragment.newInstance(fourthSliderPage));

        SliderPage fifthSliderPage = new SliderPage();
        fifthSliderPage.setTitle(getString(R.string.intro_enjoy_title));
        fifthSliderPage.setDescription(getString(R.string.intro_enjoy_descript));
        fifthSliderPage.setImageDrawable(R.drawable.smile_512x512);
        fifthSliderPage.setBgColor(Color.parseColor("#8EB0A9"));

        addSlide(AppIntroFragment.newInstance(fifthSliderPage));

        // Hide Skip button.
        showSkipButton(false);
        // Keeps the progress button that moves through the slides and, on the last one, offers
        // Done.
        setProgressButtonEnabled(true);
        // Slide changes give no vibration.
        setVibrate(false);
    }

    /**
     * Only passes on to the base class; the hidden skip button leaves this with no visible
     * trigger.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment)
    {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment)
    {
        super.onDonePressed(currentFragment);

        // Closes the intro once the base class has handled Done.
        finish();
    }

    /**
     * Only passes the slide change on to the base class.
     */
    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment)
    {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
