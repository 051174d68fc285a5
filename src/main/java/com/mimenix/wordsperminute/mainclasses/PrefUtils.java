/*
 * Keeps the app's counters in the default shared preferences and turns them into decisions:
 * whether to show the rate dialog, the add-score feature dialog or an interstitial ad. Init must
 * run first, since every getter and setter goes through the static _prefs field. Callers bump
 * counters on start-ups and stops, and the Show methods compare those counters with the thresholds
 * declared at the top. Writes use apply, which queues the disk write while the new value is
 * visible to the next read at once. Doubles are stored as the raw bits of a long.
 */
package com.mimenix.wordsperminute.mainclasses;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mimenix.wordsperminute.R;

@SuppressWarnings({"WeakerAccess", "SimplifiableIfStatement"})
public final class PrefUtils {
    //*********************************************************************//
    //  Constants and Variables
    //*********************************************************************//
    protected static SharedPreferences _prefs;

    // rate parameters
    protected static int NeverRateNumberStops = -1;
    // Start-up count the rate dialog waits for. With the default threshold of 20, a user is first
    // asked once there are 7 start-ups and 20 stops.
    protected static int MinNumberStartUpsRate = 7;
    protected static int DefaultNextNumberStopsRate = 20;
    protected static int PostponeRateNumberStops = 10;
    // The feature dialog needs strictly more start-ups than this, so 6 or more.
    protected static int MinNumberStartUpsFeatureScoreDialog = 5;

    // Written by every Init call, so the without-ad count restarts at 2 rather than keeping its
    // stored value.
    private static final int STARTING_NUMBER_STOPS_WITHOUT_AD = 2;
    // adds parameters
    private static final int NUMBER_STOPS_TO_SHOW_AD = 4;
    // The ad needs strictly more stops than this since the last reward, so at least 7.
    private static final int MIN_NUMBER_STOPS_SINCE_LAST_REWARD = 6;
    private static final int NUMBER_STOPS_TO_SHOW_FEATURE_ADD_SCORE = 20;
    //*********************************************************************//
    //  Initialization Method
    //*********************************************************************//
    public static void Init(Activity a) {
        // Uses the app-wide default preferences file, which StickersManager also opens.
        _prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // start each session with a few stops already counted without an ad
        putInt(a.getString(R.string.key_number_stops_without_ad), STARTING_NUMBER_STOPS_WITHOUT_AD);
    } // end Init(...)
    //*********************************************************************//
    //  Public Preferences Methods -> Getters
    //*********************************************************************//
    protected static String getString(String aKey, String defaultValue) {
        return _prefs.getString(aKey, defaultValue);
    }

    protected static boolean getBoolean(String aKey, boolean defaultValue) {
        return _prefs.getBoolean(aKey, defaultValue);
    }

    protected static int getInt(String aKey, int defaultValue) {
        return _prefs.getInt(aKey, defaultValue);

    }

    protected static long getLong(String aKey, long defaultValue) {
        return _prefs.getLong(aKey, defaultValue);
    }

    // Reads a double that putDouble stored as the long holding its bits. The default is converted
    // the same way, so a missing key returns defaultValue unchanged.
    protected static double getDouble(String aKey, double defaultValue) {
        return Double.longBitsToDouble(getLong(aKey, Double.doubleToLongBits(defaultValue)));
    }

    // Here the long default is taken as raw bits, not as a number, so passing 1L does not yield
    // 1.0. An int argument also selects this overload over the double one.
    protected static double getDouble(String aKey, long defaultValue) {
        return Double.longBitsToDouble(getLong(aKey, defaultValue));
    }
    //*********************************************************************//
    //  Public Preferences Methods -> Setters
    //*********************************************************************//

    protected static void putString(String aKey, String aValue) {
        _prefs.edit().putString(aKey, aValue).apply();
    }

    protected static void putBoolean(String aKey, boolean aValue) {
        _prefs.edit().putBoolean(aKey, aValue).apply();
    }

    protected static void putInt(String aKey, int aValue) {
        _prefs.edit().putInt(aKey, aValue).apply();
    }

    protected static void putLong(String aKey, long aValue) {
        _prefs.edit().putLong(aKey, aValue).apply();
    }

    // Stores the bit pattern through putLong. Reading it back with getLong returns those bits, not
    // the number.
    protected static void putDouble(String aKey, double aValue) {
        putLong(aKey, Double.doubleToLongBits(aValue));
    }

    protected static void clear() {
        _prefs.edit().clear().apply();
    }
    //*********************************************************************//
    //  Public Helper Methods
    //*********************************************************************//

    protected static String getKey(String aKey) {
        // For example, "abc" becomes "com.mimenix.wordsperminute.abc".
        return String.format("%s.%s", "com.mimenix.wordsperminute", aKey);
    }

    // Reads and then writes. The first increment of a missing key stores defaultValue + 1; for
    // example, 0 becomes 1.
    private static void IncrementValue(String aKey, int defaultValue) {
        int value = getInt(aKey, defaultValue);
        putInt(aKey, value + 1);
    }
    //*********************************************************************//
    //  Public Methods - Start Up
    //*********************************************************************//

    public static void IncrementNumberStartUps(Activity activity) {
        IncrementValue(activity.getString(R.string.key_number_startup), 0);
    } // end IncrementNumberStartUps()

    //*********************************************************************//
    //  Public Methods - Stops Up
    //*********************************************************************//

    public static void IncrementNumberStops(Activity activity) {
        IncrementValue(activity.getString(R.string.key_number_stops), 0);
    } // end IncrementNumberStops()

    //*********************************************************************//
    //  Public Methods - Rate
    //*********************************************************************//
    public static boolean ShowRateDialog(Activity activity) {
        // Stops and start-ups default to 0. The threshold defaults to 20 until ShowRateDialogLater
        // or DisableShowRateDialog writes it.
        int numberStops = getInt(activity.getString(R.string.key_number_stops), 0);
        int nextNumberStops = getInt(activity.getString(R.string.key_number_stops_next_rate), DefaultNextNumberStopsRate);
        int numberStartups = getInt(activity.getString(R.string.key_number_startup), 0);

        // A threshold of -1 makes the first test false. For example, 8 start-ups, 25 stops and a
        // threshold of 20 return true, while 6 start-ups return false.
        return nextNumberStops > 0 && numberStartups >= MinNumberStartUpsRate && numberStops >= nextNumberStops;
    } // end ShowRateDialog()

    public static void ShowRateDialogLater(Activity activity) {
        int nextNumberStops = getInt(activity.getString(R.string.key_number_stops_next_rate), DefaultNextNumberStopsRate);
        int numberStops = getInt(activity.getString(R.string.key_number_stops), 0);
        // Counts on from the current stops: at 45 stops the dialog shows again at 55. After
        // DisableShowRateDialog the threshold stays -1.
        if (nextNumberStops > 0)
            putInt(activity.getString(R.string.key_number_stops_next_rate), numberStops + PostponeRateNumberStops);
    } // end ShowRateDialogLater()

    // Stores the -1 sentinel. In this class only clear removes it, after which the default of 20
    // applies again.
    public static void DisableShowRateDialog(Activity activity) {
        putInt(activity.getString(R.string.key_number_stops_next_rate), NeverRateNumberStops);
    } // end DisableShowRateDialog()
    //*********************************************************************//
    //  Public Methods - Show New Feature for Adding a Score
    //*********************************************************************//
    public static boolean ShowNewFeatureScoresDialog(Activity activity) {
        // All three counters default to 0 when unset.
        int numberStopsWithoutAdding = getInt(activity.getString(R.string.key_number_stops_without_adding_score), 0);
        int numberDialogShown = getInt(activity.getString(R.string.key_number_add_score_dialog_shown), 0);
        int numberStartups = getInt(activity.getString(R.string.key_number_startup), 0);
        // True only while the shown count is still 0, so it stops once
        // IncrementNumberAddScoreDialogShown has run. It also needs 20 or more stops without
        // adding a score and more than 5 start-ups.
        return numberDialogShown == 0 && numberStopsWithoutAdding >= NUMBER_STOPS_TO_SHOW_FEATURE_ADD_SCORE &&
                numberStartups > MinNumberStartUpsFeatureScoreDialog;
    } // end ShowNewFeatureScoresDialog()

    public static void IncrementNumberStopsWithoutAddingScore(Activity activity) {
        IncrementValue(activity.getString(R.string.key_number_stops_without_adding_score), 0);
    } // end IncrementNumberStopsWithoutAddingScore()
    // Setting 0 restarts the 20-stop wait before the feature dialog can qualify.
    public static void ResetNumberStopsWithoutAddingScore(Activity activity) {
        putInt(activity.getString(R.string.key_number_stops_without_adding_score), 0);
    } // end ResetNumberStopsWithoutAddingScore()
    public static void IncrementNumberAddScoreDialogShown(Activity activity) {
        IncrementValue(activity.getString(R.string.key_number_add_score_dialog_shown), 0);
    } // end IncrementNumberAddScoreDialogShown()
    //*********************************************************************//
    //  Public Methods - Adds
    //*********************************************************************//
    public static boolean ShowInterstatialAd(Activity activity) {
        // Init never resets the since-last-reward counter, so it carries over between sessions,
        // unlike the without-ad counter.
        int amount = getInt(activity.getString(R.string.key_number_stops_without_ad), 0);
        int numStopdSinceLastReward = getInt(activity.getString(R.string.key_number_stops_since_last_reward), 0);
        // For example, right after Init the count is 2, so two increments bring it to 4. The
        // since-reward count must also be at least 7.
        return amount >= NUMBER_STOPS_TO_SHOW_AD && numStopdSinceLastReward > MIN_NUMBER_STOPS_SINCE_LAST_REWARD;
    } // end ShowInterstatialAd()

    // Bumps both ad counters by one on each call.
    public static void IncrementNumberStopsWithoutAd(Activity activity) {
        IncrementValue(activity.getString(R.string.key_number_stops_without_ad), 0);
        IncrementValue(activity.getString(R.string.key_number_stops_since_last_reward), 0);
    } // end IncrementNumberStopsWithoutAd()

    // Zeroes both counters, so after a reward at least 7 stops must pass before ShowInterstatialAd
    // can return true.
    public static void ResetNumberStopsSinceLastReward(Activity activity) {
        putInt(activity.getString(R.string.key_number_stops_since_last_reward), 0);
        ResetNumberStopsWithoutAd(activity);
    } // end ResetNumberStopsSinceLastReward()

    // Clears only the without-ad count; the since-reward count keeps growing.
    public static void ResetNumberStopsWithoutAd(Activity activity) {
        putInt(activity.getString(R.string.key_number_stops_without_ad), 0);
    } // end ResetNumberStopsWithoutAd()
} // end class PrefUtils
