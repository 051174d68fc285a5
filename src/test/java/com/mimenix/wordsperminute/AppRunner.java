package com.mimenix.wordsperminute;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.mimenix.wordsperminute.mainclasses.SubjectManager;
import com.mimenix.wordsperminute.mainclasses.Subject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the app started as a phone would, and the hand-overs between its screens. */
final class AppRunner {
    private AppRunner() { }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The MainActivity that start() launched last. */
    static ActivityController<MainActivity> running;

    /** MainActivity launched through its whole start; this runs every static Init of the app. */
    static MainActivity start() {
        // A new process starts with nothing selected; Robolectric keeps statics between tests.
        SubjectManager.SetSelectedSubject(null);
        running = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = running.get();
        idle();
        // Robolectric leaves the window's visibility at GONE; the stopwatch ticks only while visible.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        return activity;
    }

    /** Another activity opens over MainActivity, which is stopped below it as on a phone. */
    static void cover() {
        running.pause().saveInstanceState(new Bundle()).stop();
    }

    /** singleTask: an Intent for MainActivity goes to the one running, which comes to the front. */
    static void toRunningMain(Intent intent) throws Exception {
        ActivityInfo info = running.get().getPackageManager().getActivityInfo(running.get().getComponentName(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        running.newIntent(parcel(intent)).restart().resume();
        idle();
    }

    /** A subject added as SubjectsFragment adds one: through SubjectManager.Add. */
    static Subject addSubject(String name, float goal) {
        Subject subject = new Subject();
        subject.Name = name;
        subject.Goal = goal;
        SubjectManager.Add(subject);
        return subject;
    }

    /** An Intent as the next activity gets it on a phone: its extras are copies. */
    static Intent parcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(AppRunner.class.getClassLoader());
        return copy;
    }

    /** Starts the activity that the given one asked for, from a parcelled copy of its Intent. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertNotNull(intent);
        return Robolectric.buildActivity(type, parcel(intent)).setup();
    }

    /** Hands the finished activity's result back to whoever asked for it in the caller. */
    static void returnResult(Activity caller, Activity finished) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
                parcel(shadowOf(finished).getResultIntent()));
        idle();
    }

    static void menu(Activity activity, int itemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }
}
