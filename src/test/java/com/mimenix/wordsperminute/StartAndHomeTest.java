/*
 * Covers the main screen from launch. This includes the drawer, the intro screen and tutorial
 * shown only on a first start, and the stopwatch turning a word count into words per minute. It
 * also covers setting the time by hand, the dialogs that the start-up and stop counters call for,
 * the what's-new dialog and adding a score from Home. Most checks press the real views of the Home
 * fragment and advance the main looper to let the stopwatch run. They then read the text the views
 * show or the preferences the app wrote.
 */
package com.mimenix.wordsperminute;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mimenix.wordsperminute.helpers.MyTimePickerDialog;
import com.mimenix.wordsperminute.helpers.TimePicker;
import com.mimenix.wordsperminute.mainclasses.StickersManager;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;

import static com.mimenix.wordsperminute.AppRunner.click;
import static com.mimenix.wordsperminute.AppRunner.idle;
import static com.mimenix.wordsperminute.AppRunner.menu;
import static com.mimenix.wordsperminute.AppRunner.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, stopwatch, add a score from Home, what's new, rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * The default shared preferences, where the app keeps its counters.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * Looks up a view inside the Home fragment, which must already have been created.
     */
    private static View home(int id) {
        return MainActivity.HomeFragment.getView().findViewById(id);
    }

    /**
     * Tutorial views are added as direct children of the window's decor view, so only that level
     * is searched.
     */
    private static List<FancyShowCaseView> showcases(MainActivity activity) {
        List<FancyShowCaseView> found = new ArrayList<>();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FancyShowCaseView) found.add((FancyShowCaseView) decor.getChildAt(i));
        }
        return found;
    }

    /**
     * Starts the stopwatch, lets the main looper run for the given seconds so the stopwatch ticks,
     * then stops it.
     */
    private static void runStopwatch(int seconds) {
        click(home(R.id.startStopStopwatchButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        click(home(R.id.startStopStopwatchButton));
    }

    @Test
    public void startShowsDrawerFreeVersionIntroAndTutorial() {
        MainActivity activity = start();

        NavigationView nav = activity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        int[] items = {R.id.nav_home, R.id.nav_subjects, R.id.nav_scores, R.id.nav_progress, R.id.nav_shop, R.id.nav_settings};
        // All six drawer entries are visible in the free version.
        for (int id : items) assertTrue(menu.findItem(id).isVisible());
        assertEquals("Free version", ((TextView) nav.getHeaderView(0).findViewById(R.id.main_versionName)).getText().toString());
        assertTrue(MainActivity.HomeFragment.isVisible());
        // The first start launches the intro screen.
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The tutorial shows its five views in turn, a tap each.
        for (int i = 0; i < 5; i++) {
            List<FancyShowCaseView> shown = showcases(activity);
            // Only one tutorial view is on screen at a time, and a click moves on to the next.
            assertEquals(1, shown.size());
            click(shown.get(0));
        }
        assertTrue(showcases(activity).isEmpty());

        // The second start shows neither the intro nor the tutorial.
        MainActivity again = start();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(showcases(again).isEmpty());
    }

    /**
     * Searches the view tree depth-first for a button whose text matches exactly, giving the first
     * one found or null.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void introHasFiveSlidesAndDoneClosesIt() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View root = intro.getWindow().getDecorView();
        // Four Next clicks go through five slides, and the activity must stay open until Done.
        for (int i = 0; i < 4; i++) {
            assertFalse(intro.isFinishing());
            click(findButton(root, "Next"));
        }
        // On the last slide, Next is replaced by Done, which finishes the intro.
        assertNull(findButton(root, "Next"));
        click(findButton(root, "Done"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void stopwatchTurnsWordsIntoWordsPerMinute() {
        start();
        runStopwatch(30);
        TextView chrono = (TextView) home(R.id.chronometerMillis);
        TextView result = (TextView) home(R.id.textViewResult);
        // After 30 seconds, the stopwatch shows 00:30 followed by tenths.
        assertTrue(chrono.getText().toString().startsWith("00:30."));
        ((EditText) home(R.id.editTextNumberWords)).setText("150");
        // 150 words over about 30 s give about 300; the margin of 1.5 allows for a shown time such
        // as 30.1 s, where 150 / 30.1 × 60 ≈ 299.
        assertEquals(299, Double.parseDouble(result.getText().toString()), 1.5);

        // Tapping the stopped time sets it by hand.
        click(chrono);
        // Clicking the stopped time opens a time picker dialog.
        MyTimePickerDialog dialog = (MyTimePickerDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setCurrentMinutes(1);
        picker.setCurrentSeconds(0);
        picker.setCurrentMillis(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01:00.0", chrono.getText().toString());
        // One minute for 150 words gives exactly 150.0.
        assertEquals("150.0", result.getText().toString());

        // Running on from the time set: the rate is of the time shown, also after a pause.
        runStopwatch(30);
        assertTrue(chrono.getText().toString(), chrono.getText().toString().startsWith("01:30."));
        // 150 words over 1:30 give 150 / 1.5 = 100 a minute.
        assertEquals(100, Double.parseDouble(result.getText().toString()), 1);
        AppRunner.running.pause().resume();
        assertEquals(100, Double.parseDouble(result.getText().toString()), 1);

        click(home(R.id.clearStopwatchButton));
        // Clear resets the time, tenth digit included, and empties the result.
        assertEquals("00:00.0", chrono.getText().toString());
        assertEquals("", result.getText().toString());
    }

    @Test
    public void stopShowsTheDialogThatTheCountersAskFor() {
        // 20 stops without adding a score and more than 5 start-ups: the new feature dialog.
        prefs().edit().putInt("key_number_startup", 5).putInt("key_number_stops_without_adding_score", 19).commit();
        start();
        runStopwatch(1);
        // The new feature dialog has an OK button, and showing it is counted once.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
        assertEquals(1, prefs().getInt("key_number_add_score_dialog_shown", 0));

        // At least 7 start-ups and 20 stops: the rate dialog, once the feature dialog was seen.
        prefs().edit().putInt("key_number_stops", 25).commit();
        // Five stored start-ups plus two starts give the seven that the rate dialog needs, and 25
        // stops exceed the 20 it needs.
        start();
        runStopwatch(1);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Enjoying Words Per Minute? Please rate it, it helps a lot.",
                ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void rateDialogLaterNeverAndRate() {
        MainActivity activity = start();
        prefs().edit().putInt("key_number_stops", 45).commit();
        // With 45 stops stored, Later puts the next prompt at 45 + 10 = 55.
        MainActivity.ShowRateDialog(activity);
        AppRunner.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(55, prefs().getInt("key_number_stops_next_rate", 0));

        MainActivity.ShowRateDialog(activity);
        AppRunner.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Never stores −1, which turns the prompt off.
        assertEquals(-1, prefs().getInt("key_number_stops_next_rate", 0));

        prefs().edit().remove("key_number_stops_next_rate").commit();
        // Clearing the earlier started activities makes the next one read back the store intent
        // from the Rate button.
        shadowOf(activity).clearNextStartedActivities();
        MainActivity.ShowRateDialog(activity);
        AppRunner.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Rating also stores −1, so the prompt does not come back.
        assertEquals(-1, prefs().getInt("key_number_stops_next_rate", 0));
        assertEquals("market://details?id=com.mimenix.wordsperminute",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * True when some shown dialog is still on screen and holds the change-log list.
     */
    private static boolean whatsNewShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.new_logs) != null) return true;
        }
        return false;
    }

    @Test
    public void whatsNewShowsOnceWhenTheChangeLogIsNewer() {
        start();
        assertFalse(whatsNewShown());
        // A first start shows nothing and records 12 as the last change log seen.
        assertEquals(12, prefs().getInt("key_last_change_log", 0));

        prefs().edit().putInt("key_last_change_log", 11).commit();
        start();
        // A stored 11 is below the latest 12, so the dialog shows and 12 is stored.
        assertTrue(whatsNewShown());
        assertEquals(12, prefs().getInt("key_last_change_log", 0));
    }

    @Test
    public void fabAddsTheScoreToTheSelectedSubjectForTenStickers() {
        MainActivity activity = start();
        Subject subject = AppRunner.addSubject("Ann", 100);
        // One minute and 120 words make 120 words per minute.
        runStopwatch(60);
        ((EditText) home(R.id.editTextNumberWords)).setText("120");
        click(home(R.id.fab_addScore));

        // The add-score screen is the next activity that Home started.
        AddScoreActivity add = AppRunner.next(activity, AddScoreActivity.class).get();
        assertEquals(((TextView) home(R.id.chronometerMillis)).getText().toString(),
                ((EditText) add.findViewById(R.id.addScoreTimeSpent)).getText().toString());
        assertEquals("120", ((EditText) add.findViewById(R.id.addScoreNumberWords)).getText().toString());
        menu(add, R.id.action_done);

        assertTrue(add.isFinishing());
        Subject stored = SubjectManager.GetSubjectById(subject.UniqueID);
        assertEquals(1, stored.Scores.size());
        // The margin of 0.5 allows for the tenths the stored time may carry past 60 s.
        assertEquals(120.0, stored.Scores.get(0).getWordsPerMinute(), 0.5);
        // Saving the score leaves 90 stickers.
        assertEquals(90, StickersManager.NumberOfStickersAvailable);
    }

    @Test
    public void addScoreRefusesNoSubjectNoWordsAndNoTime() {
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();
        click(home(R.id.fab_addScore));
        // With no subject and neither words nor time, two toasts are shown and no screen is
        // started.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        AppRunner.addSubject("Ann", 100);
        click(home(R.id.fab_addScore));
        AddScoreActivity add = AppRunner.next(activity, AddScoreActivity.class).get();
        menu(add, R.id.action_done);
        // The checks on Done refuse in turn with a toast, first for the words and then for the
        // time.
        assertEquals("A score needs a number of words.", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.addScoreNumberWords)).setText("50");
        menu(add, R.id.action_done);
        assertEquals("A score needs a time.", ShadowToast.getTextOfLatestToast());
        // A refused score keeps the add screen open.
        assertFalse(add.isFinishing());
    }
}
