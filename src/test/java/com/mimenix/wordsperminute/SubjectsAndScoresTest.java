/*
 * Robolectric tests of adding, editing and deleting subjects and scores through the screens and
 * card menus, and of the data surviving a restart, including older saved data being upgraded on
 * load. drawer and cardMenu stand in for taps on the navigation drawer and on a card's popup menu,
 * and drawer is also used by StickersShopVersionTest. After each AppRunner.start() the subjects
 * are loaded anew, so a test looks its subjects up again by id before checking them. The last test
 * writes preferences in an older layout and checks how the load rewrites them.
 */
package com.mimenix.wordsperminute;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.mimenix.wordsperminute.mainclasses.Score;
import com.mimenix.wordsperminute.mainclasses.StickersManager;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static com.mimenix.wordsperminute.AppRunner.click;
import static com.mimenix.wordsperminute.AppRunner.idle;
import static com.mimenix.wordsperminute.AppRunner.menu;
import static com.mimenix.wordsperminute.AppRunner.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subjects, scores, keeping data. */
@RunWith(RobolectricTestRunner.class)
public class SubjectsAndScoresTest {

    /**
     * Calls the activity's drawer handler with the menu item instead of tapping it, then idles so
     * the fragment change is done before the caller reads any fragment.
     */
    static void drawer(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
    }

    /** Taps a card of the list and picks an item of the menu that it opens. */
    static void cardMenu(RecyclerView list, int position, int cardLayoutId, int itemId) {
        // A RecyclerView creates no children until it is measured and laid out; this gives it a
        // 1080 by 1920 screen so getChildAt finds the card. Without scrolling, the child index
        // matches the list position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        click(list.getChildAt(position).findViewById(cardLayoutId));
        // The card's tap opens a popup window; the latest one the application knows of is the
        // card's menu.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(window.getContentView());
        // Finds the menu entry with the wanted id and clicks its row as a tap would, then idles;
        // an id not in the menu fails the test.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("No such item in the card's menu");
    }

    /**
     * Searches the popup's views depth first and returns the first ListView found, or null when
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Builds a score in memory; the time is given in seconds and stored in deciseconds, so 60
     * seconds becomes 600.
     */
    private static Score score(int words, int seconds, int year, int month, int day) {
        Score score = new Score();
        score.NumberOfWords = words;
        score.TimeSpent.setElapsedDeciseconds(seconds * 10);
        score.Date = new com.mimenix.wordsperminute.helpers.MyDate(year, month, day);
        return score;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addEditOpenAndDeleteSubjects() throws Exception {
        MainActivity activity = start();
        // Forgets activities started so far, so the next one found is the subject editor opened by
        // the tap.
        shadowOf(activity).clearNextStartedActivities();
        drawer(activity, R.id.nav_subjects);
        assertTrue(MainActivity.SubjectsFragment.isVisible());

        click(MainActivity.SubjectsFragment.getView().findViewById(R.id.fab_addPerson));
        AddSubjectActivity add = AppRunner.next(activity, AddSubjectActivity.class).get();
        // Done with no name is refused with a toast and the editor stays open.
        menu(add, R.id.action_done);
        assertEquals("A subject needs a name.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.editSubjectName)).setText("Ann");
        ((EditText) add.findViewById(R.id.editSubjectGoal)).setText("120");

        // Birthday with its age, the colour picker, and a cropped photo.
        click(add.findViewById(R.id.editSubjectBirthday));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar born = Calendar.getInstance();
        // Exactly seven years before today shows "7 years".
        date.updateDate(born.get(Calendar.YEAR) - 7, born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("7 years", ((TextView) add.findViewById(R.id.editSubjectAge)).getText().toString());
        click(add.findViewById(R.id.editSubjectBirthday));
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        born.add(Calendar.DAY_OF_MONTH, 1);
        // One year before tomorrow is one day short of a full year, so the age shows as "11
        // months".
        date.updateDate(born.get(Calendar.YEAR) - 1, born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("11 months", ((TextView) add.findViewById(R.id.editSubjectAge)).getText().toString());
        click(add.findViewById(R.id.editSubjectColor));
        // The colour picker opens as a dialog fragment under this tag.
        assertTrue(add.getSupportFragmentManager().findFragmentByTag("dialog_demo_1").isAdded());

        click(add.findViewById(R.id.editSubjectPhoto));
        CropImageActivity crop = AppRunner.next(add, CropImageActivity.class).get();
        File image = new File(add.getCacheDir(), "picked.png");
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop screen asks another activity for an image; the test answers it with the PNG
        // written above, and the crop screen ends with RESULT_OK.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Hands the crop result to the editor, then Done saves and closes it, and its result
        // reaches the main screen.
        AppRunner.returnResult(add, crop);
        menu(add, R.id.action_done);
        assertTrue(add.isFinishing());
        AppRunner.returnResult(activity, add);

        assertEquals(1, SubjectManager.Subjects.size());
        assertEquals("Ann", SubjectManager.SelectedSubject.Name);
        assertEquals(120f, SubjectManager.SelectedSubject.Goal, 0.001);
        // The cropped photo was saved as a file.
        assertTrue(new File(Uri.parse(SubjectManager.SelectedSubject.GetPhotoUri()).getPath()).isFile());
        // Adding a subject cost 70 of the first 100 stickers, leaving 30.
        assertEquals(30, StickersManager.NumberOfStickersAvailable);
        RecyclerView list = MainActivity.SubjectsFragment.getView().findViewById(R.id.subjectsRecycleView);
        assertEquals(1, list.getAdapter().getItemCount());

        // Edit through the card's menu.
        cardMenu(list, 0, R.id.subjectCardMainLayout, R.id.action_edit_subject);
        AddSubjectActivity edit = AppRunner.next(activity, AddSubjectActivity.class).get();
        assertEquals("Ann", ((EditText) edit.findViewById(R.id.editSubjectName)).getText().toString());
        ((EditText) edit.findViewById(R.id.editSubjectName)).setText("Anna");
        ((EditText) edit.findViewById(R.id.editSubjectGoal)).setText("");
        menu(edit, R.id.action_done);
        AppRunner.returnResult(activity, edit);
        assertEquals("Anna", SubjectManager.Subjects.get(0).Name);
        assertEquals(120f, SubjectManager.Subjects.get(0).Goal, 0.001);

        // The card's menu opens the subject's scores.
        cardMenu(list, 0, R.id.subjectCardMainLayout, R.id.action_score_list_subject);
        assertTrue(MainActivity.ScoresFragment.isVisible());
        // Back to the list from the scores screen; the list is looked up again before deleting.
        drawer(activity, R.id.nav_subjects);

        // Delete after confirming: nothing stays selected.
        list = MainActivity.SubjectsFragment.getView().findViewById(R.id.subjectsRecycleView);
        cardMenu(list, 0, R.id.subjectCardMainLayout, R.id.action_delete_subject);
        // Deletion waits for the confirmation dialog's positive button.
        AppRunner.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(SubjectManager.Subjects.isEmpty());
        assertNull(SubjectManager.SelectedSubject);
    }

    /**
     * After start() the subjects are new objects, so the test fetches the current one by its id.
     */
    private static Subject reloaded(Subject subject) {
        return SubjectManager.GetSubjectById(subject.UniqueID);
    }

    @Test
    public void scoresEditMovesAndDeletesAndTheChangesSurviveARestart() {
        MainActivity activity = start();
        Subject ann = AppRunner.addSubject("Ann", 100);
        Subject bob = AppRunner.addSubject("Bob", 100);
        ann.AddScore(score(100, 60, 2026, 3, 1));
        ann.AddScore(score(200, 60, 2026, 3, 2));
        // Saves Ann with both scores; Bob's colour is only set in memory, for the spinner rows.
        ann.Save(activity);
        bob.Color = 0xffe91e63;
        SubjectManager.SetSelectedSubject(ann);

        drawer(activity, R.id.nav_scores);
        RecyclerView list = MainActivity.ScoresFragment.getView().findViewById(R.id.scoresRecycleView);
        Spinner spinner = MainActivity.ScoresFragment.getView().findViewById(R.id.scoreListSubjectSpinner);
        assertEquals("Ann", ((Subject) spinner.getSelectedItem()).Name);
        // Each subject's ring in the spinner's list has its own colour.
        View annRow = spinner.getAdapter().getDropDownView(0, null, spinner);
        spinner.getAdapter().getDropDownView(1, null, spinner);
        assertEquals(ann.Color, ((GradientDrawable) annRow.findViewById(R.id.subjectSpinnerImage_Border).getBackground()).getColor().getDefaultColor());
        assertEquals(2, list.getAdapter().getItemCount());

        // Edit the first score and move it to Bob.
        cardMenu(list, 0, R.id.scoreCardMainLayout, R.id.action_edit_score);
        AddScoreActivity edit = AppRunner.next(activity, AddScoreActivity.class).get();
        assertEquals("100", ((EditText) edit.findViewById(R.id.addScoreNumberWords)).getText().toString());
        ((EditText) edit.findViewById(R.id.addScoreNumberWords)).setText("150");
        ((Spinner) edit.findViewById(R.id.addScoreSubjectSpinner)).setSelection(SubjectManager.GetSubjectIndex(bob));
        menu(edit, R.id.action_done);
        AppRunner.returnResult(activity, edit);
        // The edited score left Ann and now stands in Bob with 150 words.
        assertEquals(1, ann.Scores.size());
        assertEquals(150, bob.Scores.get(0).NumberOfWords);

        // After a restart the moved score stands in Bob alone.
        activity = start();
        ann = reloaded(ann);
        assertEquals(1, ann.Scores.size());
        assertEquals(150, reloaded(bob).Scores.get(0).NumberOfWords);

        // Delete Ann's other score after confirming.
        SubjectManager.SetSelectedSubject(ann);
        drawer(activity, R.id.nav_scores);
        list = MainActivity.ScoresFragment.getView().findViewById(R.id.scoresRecycleView);
        // Position 0 is Ann's one remaining score.
        cardMenu(list, 0, R.id.scoreCardMainLayout, R.id.action_delete_score);
        AppRunner.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ann.Scores.size());

        // A further restart shows the deletion was saved.
        start();
        assertEquals(0, reloaded(ann).Scores.size());
    }

    @Test
    public void subjectsScoresDeletedIdsAndListsSurviveARestartAndOldDataIsFixed() {
        MainActivity activity = start();
        Subject ann = AppRunner.addSubject("Ann", 90);
        ann.SchoolGradeIndex = 3;
        ann.AddScore(score(120, 60, 2026, 5, 4));
        ann.Save(activity);
        Subject gone = AppRunner.addSubject("Gone", 90);
        // Removing a subject records its id as deleted, which must survive the restart.
        SubjectManager.Remove(gone);

        // A subject saved by an older version: no version, time in the old field, no goal.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The list of ids names Ann and this older subject, so Gone is not loaded again and two
        // subjects come back.
        String id = "0b3f2a4e-5d6c-4b7a-8e9f-0a1b2c3d4e5f";
        // Its grades and text types hold the resource ids of an older build, numbered otherwise.
        String oldId = "\"" + R.string.Male + "\"";
        // Thirteen school grades and three text types, each holding the same old resource id,
        // which the load must replace with the current names.
        prefs.edit().putString("schoolGrades", "[" + String.join(",", java.util.Collections.nCopies(13, oldId)) + "]")
                .putString("textTypes", "[" + oldId + "," + oldId + "," + oldId + "]")
                .putString("subjectsIds", "[\"" + ann.UniqueID + "\",\"" + id + "\"]")
                .putString(id, "{\"UniqueID\":\"" + id + "\",\"Name\":\"Old\",\"Goal\":0,\"Version\":\"\"}")
                .putString(id + "_scores", "[{\"NumberOfWords\":60,\"TimeSpent\":{\"Minutes\":1,\"Seconds\":0,\"Millis\":5},\"Date\":{\"_year\":2017,\"_month\":1,\"_day\":2}}]")
                .commit();

        start();
        assertEquals(2, SubjectManager.Subjects.size());
        Subject annAgain = reloaded(ann);
        assertEquals(3, annAgain.SchoolGradeIndex);
        assertEquals(90f, annAgain.Goal, 0.001);
        assertEquals(120, annAgain.Scores.get(0).NumberOfWords);
        assertTrue(SubjectManager.WasSubjectedDeleted(gone.UniqueID));
        // Grade names are rebuilt: 13 of them, index 3 is the current school_year_3 text and text
        // type 2 is "Word List".
        assertEquals(13, SubjectManager.GetSchoolGradeNames().size());
        assertEquals(activity.getString(R.string.school_year_3), SubjectManager.GetSchoolGradeName(3));
        assertEquals("Word List", SubjectManager.GetTextTypeName(2));

        Subject old = SubjectManager.GetSubjectById(id);
        // The older subject is upgraded on load: version set to 1.2 and the goal of 0 to 100.
        assertEquals("1.2", old.Version);
        assertEquals(100f, old.Goal, 0.001);
        // The old minutes, seconds and millis fields are read into DeciSeconds, and a score saved
        // without an id gets one.
        assertEquals(5, old.Scores.get(0).TimeSpent.DeciSeconds);
        assertFalse(old.Scores.get(0).UniqueID.isEmpty());
    }
}
