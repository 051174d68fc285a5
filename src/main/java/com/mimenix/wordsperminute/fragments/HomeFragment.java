/*
 * Runs the words-per-minute calculator screen: a millisecond stopwatch, a word-count field and a
 * result line that Score works out from the two. The shown time is measured running time
 * (_stopingTime) plus a manual offset picked in a dialog (_timeOffsetMillis), and each start,
 * resume and view creation rebuilds the chronometer base from that sum. Stopping goes through
 * StopChrono, which updates usage counters and may show an interstitial ad or one dialog. The
 * add-score button then copies the displayed time into the score and opens the add-score screen. A
 * tick listener plays alarm beeps at a set interval of running time, and early runs show a
 * tutorial queue and, after updates, a what's-new dialog.
 */
package com.mimenix.wordsperminute.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.helpers.ChangeLog.WhatsNewDialog;
import com.mimenix.wordsperminute.helpers.ChronoMillis;
import com.mimenix.wordsperminute.helpers.CustomDialog;
import com.mimenix.wordsperminute.helpers.MyTimePickerDialog;
import com.mimenix.wordsperminute.helpers.TimePicker;
import com.mimenix.wordsperminute.mainclasses.FirebaseUtils;
import com.mimenix.wordsperminute.mainclasses.PrefUtils;
import com.mimenix.wordsperminute.mainclasses.Score;
import com.mimenix.wordsperminute.mainclasses.ScoresManager;
import com.mimenix.wordsperminute.mainclasses.StickersManager;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;
import com.mimenix.wordsperminute.mainclasses.VersionManager;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

/**
 * Handles the start/stop, clear and add-score buttons itself through onClick, while the
 * chronometer, the text field and the ads use anonymous listeners.
 */
public class HomeFragment extends Fragment implements View.OnClickListener
{
    private static final String TAG = "HomeFragment";

    private AdView _homeAdView;

    private InterstitialAd _interstitialAd;

    /**
     * Default shared preferences, read again on every tick so beep setting changes apply while the
     * stopwatch runs.
     */
    SharedPreferences _prefs;

    Button _startStopChrono;
    Button _clearChrono;
    ChronoMillis _chrono;
    EditText _numberOfWordsEditText;
    TextView _resultTextView;
    FloatingActionButton _mAddScoreFab;

    View _myView;

    /**
     * Measured running time in ms at the last stop, without the manual offset; set to zero by
     * clear and by a picked time.
     */
    private long _stopingTime = 0;
    /**
     * Chronometer base last set: elapsedRealtime minus the time to show, so the display counts on
     * from that time.
     */
    private long _startingTime = 0;
    /**
     * Manual time in ms from the picker, added to measured time for the display and the rate but
     * left out of beep timing.
     */
    private long _timeOffsetMillis = 0;

    /**
     * Kept on the fragment rather than the view, so a rebuilt view finds it still true and
     * restarts from _startingTime.
     */
    private boolean _isStarted = false;

    /**
     * Multiple of the beep interval at which the next beep is due; 1 means the first beep comes
     * after one full interval.
     */
    private int _numberBeeps = 1;
    /**
     * Interval in ms seen on the previous tick, compared on each tick to notice a changed setting.
     */
    private int _lastBeepInterval = 0;

    /**
     * Word count and time spent for the current measurement; a new one is made each time the view
     * is built.
     */
    private Score _score;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The ad-free layout is used when ads are off, and every ad step below sits behind the
        // same flag.
        if (VersionManager.ShowAds)
            _myView = inflater.inflate(R.layout.content_home, container, false);
        else
            _myView = inflater.inflate(R.layout.content_home_ad_free, container, false);
        _prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        _startStopChrono = _myView.findViewById(R.id.startStopStopwatchButton);
        _clearChrono = _myView.findViewById(R.id.clearStopwatchButton);
        _chrono = _myView.findViewById(R.id.chronometerMillis);
        _numberOfWordsEditText = _myView.findViewById(R.id.editTextNumberWords);
        _resultTextView = _myView.findViewById(R.id.textViewResult);
        _mAddScoreFab = _myView.findViewById(R.id.fab_addScore);

        if (VersionManager.ShowAds)
        {
            _homeAdView = _myView.findViewById(R.id.adViewHome);
            AdRequest adRequest = new AdRequest.Builder().build();
            _homeAdView.loadAd(adRequest);
            // The banner becomes visible only once an ad has loaded and is set GONE on failure, so
            // a failed load takes up no space.
            _homeAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    _homeAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    _homeAdView.setVisibility(View.GONE);
                }
            });

            // Prepare the interstatial ad.
            _interstitialAd = new InterstitialAd(getActivity());
            _interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            final AdRequest adRequest2 = new AdRequest.Builder().build();
            _interstitialAd.loadAd(adRequest2);
            // Reloading after each close keeps an ad ready for StopChrono, which shows one only
            // when isLoaded is true.
            _interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    // Prepare next ad interstatial.
                    _interstitialAd.loadAd(adRequest2);
                }
            });
        }

        // A running stopwatch resumes from its saved base when only the view is rebuilt, and the
        // screen is kept on again.
        if (_isStarted)
        {
            _chrono.setBase(_startingTime);
            _chrono.start();
            _isStarted = true;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Hide FAB is started.
            _mAddScoreFab.hide();
        }
        else
        {
            // While stopped, the base is set back by measured plus offset time so the display
            // shows that total; 12000 ms measured and 3000 ms offset show 15 seconds.
            _startingTime = SystemClock.elapsedRealtime() - (_stopingTime + _timeOffsetMillis);
            _chrono.setBase(_startingTime);
        }

        // Declared final so the chronometer click listener below can hand it to the picker.
        final MyTimePickerDialog.OnTimeSetListener timeSpentSetListener = new MyTimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int minute, int second, int deciSecond)
            {
                // The picked time replaces any earlier offset and measured time instead of adding
                // to them. For example, 1 min 5 s 3 ds gives 60000 + 5000 + 300 = 65300 ms.
                _timeOffsetMillis = minute * 60 * 1000 + second * 1000 + deciSecond * 100;
                _stopingTime = 0;
                _score.TimeSpent.Set(minute, second, deciSecond);

                // Force the display to update when the dialog closes.
                _chrono.setText(_score.TimeSpent.toString());
                // The rate is refreshed at once from the new TimeSpent and the current word count.
                _resultTextView.setText(_score.getWordsPerMinuteStr());
            }
        };

        // The time can only be edited while stopped; the picker opens at the current TimeSpent
        // values.
        _chrono.setOnClickListener(new View.OnClickListener()
                                   {
                                       @Override
                                       public void onClick(View view)
                                       {
                                           if (!_isStarted)
                                           {
                                               MyTimePickerDialog time_spent_dialog = new MyTimePickerDialog(getActivity(),
                                                       timeSpentSetListener, _score.TimeSpent.Minutes,
                                                       _score.TimeSpent.Seconds,
                                                       _score.TimeSpent.DeciSeconds);
                                               time_spent_dialog.show();
                                           }
                                       }
                                   }
        );


        _startStopChrono.setOnClickListener(this);
        _clearChrono.setOnClickListener(this);
        _mAddScoreFab.setOnClickListener(this);

        // The listeners above read the _score field when they fire, not when they are set up, so
        // creating it here still comes before any use.
        _score = new Score();
        _numberOfWordsEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Non-digits are stripped, so "1,250 words" reads as 1250; an empty result gives 0
                // words.
                String text = _numberOfWordsEditText.getText().toString().replaceAll("[^0-9]+", "");

                // Strings over nine digits are cut to their first eight, and any parse failure
                // also leaves 0 words.
                if (text.length() > 9)
                    text = text.substring(0, 8); // To prevent non-valid integers.
                if (!text.isEmpty())
                {
                    try
                    {
                        _score.NumberOfWords = Integer.parseInt(text);
                    }
                    catch (Exception ex)
                    {
                        _score.NumberOfWords = 0;
                    }
                }
                else
                    _score.NumberOfWords = 0;

                // The rate is recomputed on every edit from the word count and the current
                // TimeSpent.
                _resultTextView.setText(_score.getWordsPerMinuteStr());
            }
        });


        // Runs on every tick while the chronometer is running.
        _chrono.setOnChronometerTickListener(new ChronoMillis.OnChronometerTickListener()
        {
            @Override
            public void onChronometerTick(ChronoMillis chronometer)
            {
                // Settings are read here on each tick so changes take effect without restarting
                // the stopwatch.
                final boolean beep_active = _prefs.getBoolean("beep_switch",
                        Boolean.parseBoolean(getString(R.string.default_value_beep_switch)));

                String beep_interval_text =
                        _prefs.getString("beep_interval_text", getString(R.string.default_value_beep_interval))
                                .replaceAll("[^0-9]+", "");

                if (beep_interval_text.length() > 9)
                    beep_interval_text = beep_interval_text.substring(0, 8); // To prevent non-valid integers.

                // The setting is in seconds, so "10" gives 10000 ms; a missing, empty or
                // unparsable value leaves 0, which turns beeping off below.
                int beep_interval_millis = 0;
                if (!beep_interval_text.isEmpty())
                {
                    try
                    {
                        beep_interval_millis = 1000 * Integer.parseInt(beep_interval_text);
                    }
                    catch (Exception ex)
                    {
                        // do nothing.
                    }
                }

                // we conclude if we should activiate the Beep.
                final boolean beep_enabled = beep_interval_millis != 0 && beep_active;

                // Base plus offset is taken off, so this is measured running time only and beeps
                // ignore the picked offset; 12000 ms before the last start plus 5000 ms since
                // gives 17000.
                final long elapsed_time_millis = SystemClock.elapsedRealtime() -
                        (chronometer.getBase() + _timeOffsetMillis);

                // Check if anny settings changed, and reset the number of beeps
                // in this case.
                if (beep_interval_millis != _lastBeepInterval)
                {
                    // Resyncs to the next whole multiple ahead, so a changed interval does not
                    // fire a burst of missed beeps; 25000 ms elapsed with a 10000 ms interval
                    // gives 3, so the next beep is at 30000 ms.
                    _numberBeeps = beep_interval_millis != 0
                            ? 1 + (int) (elapsed_time_millis / beep_interval_millis)
                            : 1;
                    // Remembered so the resync above runs once per change, not on every tick.
                    _lastBeepInterval = beep_interval_millis;
                }

                // If the beep interval has passed, let's beep.
                if (beep_enabled &&
                        elapsed_time_millis / beep_interval_millis >= _numberBeeps)
                {
                    // Make sure that we are not exceeding the Beep time interval by more than 1 second.
                    if ((int) elapsed_time_millis - (_numberBeeps * beep_interval_millis) < 1000)
                    {
                        // beep_enabled is checked before the division above, so a zero interval
                        // never divides. A tick a second or more past the due time plays nothing,
                        // but the counter below still advances, so a late beep is skipped rather
                        // than played out of time.
                        try
                        {
                            // A new generator per beep, on the alarm stream at full volume.
                            final ToneGenerator tones =
                                    new ToneGenerator(AudioManager.STREAM_ALARM,
                                            ToneGenerator.MAX_VOLUME);
                            tones.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
                            // Released once the 200 ms tone has played.
                            chronometer.postDelayed(new Runnable()
                            {
                                public void run() { tones.release(); }
                            }, 300);
                        }
                        catch (Exception e)
                        {
                            // Failing to create or play the tone is only logged; the beep counter
                            // still advances.
                            e.printStackTrace();
                        }
                    }

                    // Go forward to the next beep, again we add 1 because beep
                    // should come at multiples that are greater than 1 not 0.
                    ++_numberBeeps;
                }
            }
        });

        // Update Chronometer UI
        UpdateShowMillis();

        // Display tutorial for user
        if (!_prefs.getBoolean(getString(R.string.key_first_tut), false) ||
                _prefs.getBoolean(getString(R.string.key_show_tutorial),
                        Boolean.parseBoolean(getString(R.string.default_show_tutorial))))
        {
            // Store that the tutorial happened, so that it doesn't show again.
            SharedPreferences.Editor editor = _prefs.edit();
            // The tutorial runs when it has never run or the show-tutorial setting is on; that
            // setting is switched back off here, so a request shows it once.
            editor.putBoolean(getString(R.string.key_first_tut), true);
            editor.putBoolean(getString(R.string.key_show_tutorial), false);
            editor.apply();

            int roundRectRadius = 20;
            // Gravity flags are separate bits, so the sums passed to titleStyle below act as a
            // bitwise OR of bottom and horizontal centre.
            int tutorialBackgroundColor = Color.parseColor("#EE28685D");

            // First tutorial will be on the buttons.
            FancyShowCaseView tutorial1 = new FancyShowCaseView.Builder(getActivity())
                    .fitSystemWindows(true)
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .roundRectRadius(roundRectRadius)
                    .focusOn(_startStopChrono)
                    .title(getString(R.string.tutorial_stopwatch))
                    .backgroundColor(tutorialBackgroundColor)
                    .titleStyle(R.style.TutorialTitleStyle, Gravity.BOTTOM+Gravity.CENTER_HORIZONTAL)
                    .build();

            // The text field and result highlights use three times the button's corner radius, 60
            // instead of 20.
            FancyShowCaseView tutorial2 = new FancyShowCaseView.Builder(getActivity())
                    .fitSystemWindows(true)
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .roundRectRadius(roundRectRadius * 3)
                    .focusOn(_numberOfWordsEditText)
                    .title(getString(R.string.tutorial_number_words))
                    .backgroundColor(tutorialBackgroundColor)
                    .titleStyle(R.style.TutorialTitleStyle, Gravity.BOTTOM+Gravity.CENTER_HORIZONTAL)
                    .build();

            FancyShowCaseView tutorial3 = new FancyShowCaseView.Builder(getActivity())
                    .fitSystemWindows(true)
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .roundRectRadius(roundRectRadius * 3)
                    .focusOn(_resultTextView)
                    .title(getString(R.string.tutorial_result))
                    .backgroundColor(tutorialBackgroundColor)
                    .titleStyle(R.style.TutorialTitleStyle, Gravity.BOTTOM+Gravity.CENTER_HORIZONTAL)
                    .build();


            // The add-score highlight keeps the library's default focus shape and a centred title.
            FancyShowCaseView tutorial4 = new FancyShowCaseView.Builder(getActivity())
                    .fitSystemWindows(true)
                    .focusOn(_mAddScoreFab)
                    .title(getString(R.string.tutorial_add_score))
                    .backgroundColor(tutorialBackgroundColor)
                    .titleStyle(R.style.TutorialTitleStyle, Gravity.CENTER)
                    .build();


            FancyShowCaseView tutorial5 = new FancyShowCaseView.Builder(getActivity())
                    .fitSystemWindows(true)
                    .focusCircleAtPosition(80, 160, 120)
                    .title(getString(R.string.tutorial_manage))
                    .backgroundColor(tutorialBackgroundColor)
                    .titleStyle(R.style.TutorialTitleStyle, Gravity.CENTER)
                    .build();

            //Add all the tutorial views to a queue and show them in sequence
            new FancyShowCaseQueue()
                    .add(tutorial1)
                    .add(tutorial2)
                    .add(tutorial3)
                    .add(tutorial4)
                    .add(tutorial5)
                    .show();
        }

        // Check if we have any new feature to display.
        int last_shown_changelog_code = _prefs.getInt(getString(R.string.key_last_change_log), 0);
        int latest_changelog_code = WhatsNewDialog.getLatestLogCode(getActivity());
        // A latest code of 0 skips this. Otherwise any new code is stored, so the dialog shows at
        // most once per code.
        if (latest_changelog_code != 0 &&
                last_shown_changelog_code != latest_changelog_code)
        {
            // Store the latest change log code, so that it doesn't show again.
            SharedPreferences.Editor editor = _prefs.edit();
            editor.putInt(getString(R.string.key_last_change_log), latest_changelog_code);
            editor.apply();

            // Zero means nothing was stored before, so the code is only recorded and no dialog is
            // shown; with 4 stored and 5 latest the dialog is shown.
            if (last_shown_changelog_code != 0)
            {
                WhatsNewDialog whatsnew_dialog = new WhatsNewDialog();
                whatsnew_dialog.showDialog(getActivity());
            }
        }

        // Increment startup numbers.
        PrefUtils.IncrementNumberStartUps(getActivity());

        return _myView;
    }

    /**
     * Applies the show_millis setting (default on); called on view creation and on each resume so
     * a change made elsewhere shows on return.
     */
    private void UpdateShowMillis()
    {
        boolean show_millis = _prefs.getBoolean("show_millis", true);
        _chrono.setShowMillis(show_millis);
    }

    /**
     * When this fragment's menu is hidden while running, keep-screen-on is cleared but the
     * stopwatch keeps counting; the flag is added again only on start or when the view is rebuilt
     * while running.
     */
    @Override
    public void setMenuVisibility(final boolean visible)
    {
        super.setMenuVisibility(visible);

        // We should only make sure that the screen does not stay if stopwatch
        // is still running (showing).
        if (!visible && _isStarted)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The cast and the lookups below require a host activity with a support action bar and a
        // nav_view.
        AppCompatActivity activity = ((AppCompatActivity) getActivity());

        // Set the calculator subtitle.
        activity.getSupportActionBar().setSubtitle(getString(R.string.subtitle_calculator));
        final NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_home);

        UpdateShowMillis();

        // Only update the display if not started.
        if (!_isStarted)
        {
            // Only rebuilt while stopped, since a running chronometer already holds the right
            // base.
            _startingTime = SystemClock.elapsedRealtime() - (_stopingTime + _timeOffsetMillis);
            _chrono.setBase(_startingTime);

            // Milliseconds become whole deciseconds, for example 12345 ms becomes 123. The time
            // shown, offset included, gives the rate.
            _score.TimeSpent.setElapsedDeciseconds((int) ((_stopingTime + _timeOffsetMillis) / 100));

            // The rate shown uses measured plus offset time; 12000 ms measured and 65300 ms offset
            // give 77300 ms, that is 773 deciseconds.
            _resultTextView.setText(_score.getWordsPerMinuteStr());
        }
    }


    @Override
    public void onClick(View v)
    {
        int i = v.getId();
        if (i == R.id.startStopStopwatchButton)
        {
            if (_isStarted)
            {
                StopChrono();

                // The base was backdated by the offset, so subtracting it again leaves
                // _stopingTime as measured running time only. The manual offset is kept apart and
                // added back on every start, and to the time that gives the rate, as shown.
                _stopingTime = SystemClock.elapsedRealtime() - (_chrono.getBase() + _timeOffsetMillis);
                _score.TimeSpent.setElapsedDeciseconds((int) ((_stopingTime + _timeOffsetMillis) / 100));

                _resultTextView.setText(_score.getWordsPerMinuteStr());
            }
            else
            {
                // The base is set back by measured plus offset time, so counting resumes from the
                // shown total instead of zero.
                _startingTime = SystemClock.elapsedRealtime() - (_stopingTime + _timeOffsetMillis);
                _chrono.setBase(_startingTime);
                _chrono.start();
                _isStarted = true;
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // Hide FAB when we start stopwatch.
                _mAddScoreFab.hide();

                FirebaseUtils.StartChrono();
            }
        }
        else if (i == R.id.clearStopwatchButton)
        {
            // A running stopwatch is stopped first, so the stop counters and dialogs run as for a
            // normal stop.
            if (_isStarted)
                StopChrono();

            _stopingTime = 0;
            _startingTime = 0;
            _score.TimeSpent.setElapsedDeciseconds(0);
            // The offset goes too, so the next start counts from zero.
            _timeOffsetMillis = 0;
            _resultTextView.setText("");
            // With _stopingTime just set to 0, this base equals now and the display shows zero.
            _chrono.setBase(SystemClock.elapsedRealtime() + _stopingTime);
            // Resets the beep schedule; _lastBeepInterval is kept, so no resync happens and the
            // first beep comes after one interval.
            _numberBeeps = 1;
        }
        else if (i == R.id.fab_addScore)
        {
            // A score can only be added when a subject is selected.
            if (SubjectManager.SelectedSubject == null)
            {
                // Both toasts are queued, so the two messages show one after the other.
                Toast.makeText(getActivity(), getString(R.string.toast_cannot_add_score_without_subjects1), Toast.LENGTH_LONG).show();
                Toast.makeText(getActivity(), getString(R.string.toast_cannot_add_score_without_subjects2), Toast.LENGTH_LONG).show();
            }
            else
            {
                TryAddScore();
            }
        }
    }

    /**
     * Shared by stop and clear: halts the chronometer, shows the add-score button again and lets
     * the screen turn off, then runs the stop counters.
     */
    private void StopChrono()
    {
        _chrono.stop();
        _isStarted = false;
        _mAddScoreFab.show();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Increment number of stops without adding a score.
        PrefUtils.IncrementNumberStopsWithoutAddingScore(getActivity());

        // See if it is time to display interstatial ad.
        if (VersionManager.ShowAds && _interstitialAd.isLoaded() &&
                PrefUtils.ShowInterstatialAd(getActivity()))
        {
            // ShowAds is tested first in the condition above, so _interstitialAd, which only
            // exists when ads are on, is never touched otherwise. The stop counter for the ad is
            // reset after a show.
            _interstitialAd.show();

            // Reset the number of stops.
            PrefUtils.ResetNumberStopsWithoutAd(getActivity());
        }
        else
        {
            // If we didn't display add above, then there's a chance that
            // we display a new feature dialog, or a rate dialog.
            PrefUtils.IncrementNumberStopsWithoutAd(getActivity());

            // At most one of the new-feature and rate dialogs is shown per stop, and neither when
            // the interstitial was shown.
            if (PrefUtils.ShowNewFeatureScoresDialog(getActivity()))
            {
                CustomDialog dialog = new CustomDialog();
                dialog.showDialog(getActivity(), R.layout.new_feature_dialog);

                // Increment the counter for new feature add scores dialog.
                PrefUtils.IncrementNumberAddScoreDialogShown(getActivity());
            }
            else if (PrefUtils.ShowRateDialog(getActivity()))
            {
                // Show rate dialog.
                MainActivity.ShowRateDialog(getActivity());
            }
        }

        // Increment number of stops overall.
        FirebaseUtils.StopChrono();
        // The analytics event and the overall stop count run on every stop, whichever branch ran
        // above.
        PrefUtils.IncrementNumberStops(getActivity());
    }

    /**
     * Adds the current measurement as a score, or shows the stickers dialog when StickersManager
     * says a score cannot be added yet.
     */
    public void TryAddScore()
    {
        if (!StickersManager.CanAddScore())
        {
            // The pending action is set to adding from home before the stickers dialog opens.
            StickersManager.CurrentActionType = StickersManager.EStickersActionType.AddingScoreFromHome;
            VersionManager.ShowLowOrSpendStickersDialog(getActivity());
        }
        else
        {
            // First fill in the score fields.
            _score.TimeSpent.Parse(_chrono.getText().toString());
            // TimeSpent is parsed from the chronometer text, so the saved time is what the screen
            // shows, offset included.
            ScoresManager.StartAddScoreActivity(this, _score, SubjectManager.SelectedSubject);
            // The pending action is cleared once the add-score screen has been started.
            StickersManager.CurrentActionType = StickersManager.EStickersActionType.None;
        }
    }
}
