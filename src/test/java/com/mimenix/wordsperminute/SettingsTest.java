/*
 * Drives the settings screens. The general settings change the stopwatch display, the beeps and
 * the default goal of new subjects. In the synchronization settings, enabling sync goes through
 * choosing a provider, the Pro check, the storage permission and a login before sync and upload
 * run. The info settings open the change log, the library list, the privacy policy and the store
 * page. Each screen is opened straight from its fragment class, and preferences are tapped the way
 * the framework clicks them.
 */
package com.mimenix.wordsperminute;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.TextView;

import com.mikepenz.aboutlibraries.ui.LibsActivity;
import com.mimenix.wordsperminute.cloud.CloudManager;
import com.mimenix.wordsperminute.cloud.CloudTasks;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.VersionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.mimenix.wordsperminute.AppRunner.click;
import static com.mimenix.wordsperminute.AppRunner.idle;
import static com.mimenix.wordsperminute.AppRunner.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** General settings, sync settings, info settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs after each test: it waits until no cloud task is left running and turns the sync
     * permission off again, because both are static state that would otherwise carry into the next
     * test.
     */
    @After
    public void backToFree() throws Exception {
        CloudTest.await(() -> !CloudTasks.running());
        VersionManager.AllowSync = false;
    }

    /**
     * The application's default shared preferences, where the settings screens store their values.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A settings screen as its header opens it. */
    static PreferenceFragment open(Class<? extends PreferenceFragment> type) {
        // The extras make PreferenceActivity show the named fragment alone, without its header
        // list, as happens when a header is picked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, type.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // With no headers shown, the requested fragment is the first one attached.
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    static void tap(PreferenceFragment fragment, String key) {
        // performClick with the screen goes through the preference's own click handling, which
        // toggles switches and calls listeners; idle then runs any work it posted.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        idle();
    }

    static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs built with a plain message show it in the platform's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void generalSettingsChangeTheStopwatchAndNewSubjects() {
        start();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        settings.onBuildHeaders(headers);
        // The fourth and last header is the rate entry.
        assertEquals(4, headers.size());
        assertEquals(R.id.about_rate_Header, headers.get(3).id);

        PreferenceFragment general = open(SettingsActivity.GeneralPreferenceFragment.class);
        for (String key : new String[]{"beep_switch", "beep_interval_text", "show_millis", "key_age_months_switch",
                "key_default_subject_goal", "key_multiple_scores_same_day", "key_show_tutorial"}) {
            assertNotNull(key, general.findPreference(key));
        }
        tap(general, "show_millis");
        // show_millis starts on, so one tap turns it off.
        assertFalse(prefs().getBoolean("show_millis", true));
        prefs().edit().putString("key_default_subject_goal", "80").putBoolean("beep_switch", true)
                .putString("beep_interval_text", "1").commit();

        // A fresh start reads the settings just written.
        start();
        TextView chrono = MainActivity.HomeFragment.getView().findViewById(R.id.chronometerMillis);
        // Without milliseconds, the stopwatch shows only minutes and seconds.
        assertEquals("00:00", chrono.getText().toString());
        // A new subject takes its goal from the default goal setting, here 80.
        assertEquals(80f, new Subject().Goal, 0.001);

        // A beep each second while the stopwatch runs.
        ShadowToneGenerator.reset();
        click(MainActivity.HomeFragment.getView().findViewById(R.id.startStopStopwatchButton));
        // 3050 ms lets the beep due at three seconds fire, while the fourth is still 950 ms away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3050));
        assertEquals(3, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void syncNeedsAProviderAndProThenLogsInAndSyncs() throws Exception {
        MainActivity main = start();
        AppRunner.cover();
        PreferenceFragment sync = open(SettingsActivity.SynchronizationPreferenceFragment.class);
        SwitchPreference enable = (SwitchPreference) sync.findPreference("key_cloud_enable");

        tap(sync, "key_cloud_enable");
        // Without a provider, the switch refuses with a toast and stays off.
        assertEquals("Choose a cloud provider first.", ShadowToast.getTextOfLatestToast());
        assertFalse(enable.isChecked());

        prefs().edit().putString("key_cloud_provider", "Dropbox").commit();
        tap(sync, "key_cloud_enable");
        // With a provider but without Pro, a dialog offers the upgrade and the switch still stays
        // off.
        assertEquals("Cloud sync comes with the Pro version.", latestDialogMessage());
        assertFalse(enable.isChecked());
        // Upgrade opens the Shop on the MainActivity that runs below, and Settings closes.
        AppRunner.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The intent that Settings started is delivered to the MainActivity already running.
        AppRunner.toRunningMain(shadowOf(sync.getActivity()).getNextStartedActivity());
        assertTrue(MainActivity.ShopFragment.isVisible());
        assertEquals(main, MainActivity.ShopFragment.getActivity());

        // Pro: enabling asks for the storage permission, then for the login.
        VersionManager.AllowSync = true;
        sync = open(SettingsActivity.SynchronizationPreferenceFragment.class);
        enable = (SwitchPreference) sync.findPreference("key_cloud_enable");
        tap(sync, "key_cloud_enable");
        // With Pro, the switch turns on at once and the storage permission is requested.
        assertTrue(enable.isChecked());
        SettingsActivity settings = (SettingsActivity) sync.getActivity();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is both given to the application and reported back, as the system would do
        // after the user agrees.
        settings.onRequestPermissionsResult(5000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("You are not logged in to Dropbox yet. Log in now?", latestDialogMessage());
        AppRunner.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The login runs as cloud tasks; the wait ends once the app counts as logged in and
        // nothing is left running.
        CloudTest.await(() -> CloudManager.IsAuthed(settings) && !CloudTasks.running());

        AppRunner.addSubject("Ann", 100);
        // With a subject to send, a full sync ends with a confirming toast.
        tap(sync, "key_cloud_sync");
        CloudTest.await(() -> "Sync completed.".equals(ShadowToast.getTextOfLatestToast()) && !CloudTasks.running());

        tap(sync, "key_cloud_upload");
        // Upload replaces what the cloud holds, so it asks before going on.
        assertEquals("The data in the cloud will be replaced by the data on this device. Go on?", latestDialogMessage());
        AppRunner.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        CloudTest.await(() -> "Upload completed.".equals(ShadowToast.getTextOfLatestToast()));

        // A refused storage permission turns sync off.
        settings.onRequestPermissionsResult(5001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(enable.isChecked());
        assertEquals("This action needs the storage permission.", latestDialogMessage());
    }

    @Test
    public void infoSettingsOpenTheChangeLogLibrariesAndPrivacyPolicy() {
        start();
        PreferenceFragment info = open(SettingsActivity.InfoPreferenceFragment.class);
        tap(info, "key_info_log");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.new_logs));

        tap(info, "key_info_libs");
        // The library list opens in the about-libraries library's own activity.
        assertEquals(LibsActivity.class.getName(), shadowOf(info.getActivity()).getNextStartedActivity().getComponent().getClassName());

        tap(info, "key_info_privacy_policy");
        Intent privacy = shadowOf(info.getActivity()).getNextStartedActivity();
        // The privacy policy opens in the app's WebView screen, which is then built from the
        // intent just started.
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertEquals(web.getString(R.string.privacy_policy_url),
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        SettingsActivity settings = (SettingsActivity) info.getActivity();
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        settings.onBuildHeaders(headers);
        // Clicking the rate header at index 3 opens the app's store page instead of a settings
        // screen.
        settings.onHeaderClick(headers.get(3), 3);
        assertEquals("market://details?id=com.mimenix.wordsperminute", shadowOf(settings).getNextStartedActivity().getDataString());

        tap(info, "key_info_rate");
        // The rate entry in the info settings opens the same page.
        assertEquals("market://details?id=com.mimenix.wordsperminute", shadowOf(info.getActivity()).getNextStartedActivity().getDataString());
    }
}
