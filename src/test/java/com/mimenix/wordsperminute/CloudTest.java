/*
 * Tests sync, upload and download against a cloud folder kept under the app's files directory,
 * checking both the files written there and what SubjectManager holds afterwards. Each test calls
 * proWithDropbox, which starts MainActivity, turns on VersionManager.AllowSync and logs in. Tests
 * then either run tasks through CloudWorker.RunTask and check the results as soon as it returns,
 * or start them in the background with CloudManager.Sync and poll with await. The After method
 * waits for any running task and turns Pro off again, since the static flag outlives a test.
 */
package com.mimenix.wordsperminute;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.mimenix.wordsperminute.cloud.CloudManager;
import com.mimenix.wordsperminute.cloud.CloudTasks;
import com.mimenix.wordsperminute.cloud.CloudWorker;
import com.mimenix.wordsperminute.helpers.MyDate;
import com.mimenix.wordsperminute.mainclasses.Score;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;
import com.mimenix.wordsperminute.mainclasses.VersionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.mimenix.wordsperminute.AppRunner.idle;
import static com.mimenix.wordsperminute.AppRunner.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud tasks against the local cloud folder, behind Pro. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /** Lets the main looper and the cloud task's thread run until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is twenty seconds in nanoseconds; each round sleeps 20 ms so the task's
        // thread can progress, then drains the main looper so callbacks it posted run.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    @After
    public void backToFree() throws Exception {
        // Waiting first keeps a task left running by the test from writing while the next test
        // starts.
        await(() -> !CloudTasks.running());
        VersionManager.AllowSync = false;
    }

    private MainActivity activity;
    private File cloud;

    /** Pro with Dropbox chosen and logged in through the Login task. */
    private void proWithDropbox() {
        activity = start();
        VersionManager.AllowSync = true;
        // commit rather than apply, so the provider and enable settings are stored before the
        // Login task reads them.
        SettingsTest.prefs().edit().putString("key_cloud_provider", "Dropbox").putBoolean("key_cloud_enable", true).commit();
        // Confirms the logged-in state below comes from this Login task and not from an earlier
        // test.
        assertFalse(CloudManager.IsAuthed(activity));
        CloudWorker.RunTask(activity, null, CloudManager.ECloudTask.Login);
        assertTrue(CloudManager.IsAuthed(activity));
        // Each provider has its own folder; for Dropbox the subject folders sit directly in
        // cloud/Dropbox.
        cloud = new File(activity.getFilesDir(), "cloud/Dropbox");
    }

    private File folder(Subject subject) {
        // Folders are named from the short name plus the unique ID, so two subjects with one name
        // still get separate folders.
        return new File(cloud, subject.GetShortName() + " - " + subject.UniqueID);
    }

    private static Score score(int words, int day) {
        Score score = new Score();
        score.NumberOfWords = words;
        // 600 deciseconds is one minute of typing time; the day argument keeps each score's date
        // distinct.
        score.TimeSpent.setElapsedDeciseconds(600);
        score.Date = new MyDate(2026, 4, day);
        return score;
    }

    /** Ann with one score, saved as the app saves a subject. */
    private Subject annWithAScore() {
        Subject ann = AppRunner.addSubject("Ann", 100);
        ann.AddScore(score(100, 1));
        // Save stores the subject and its score as the app does, before any cloud task reads them.
        ann.Save(activity);
        return ann;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void syncSendsAndFetchesSubjectsScoresPhotosAndDeletions() throws Exception {
        proWithDropbox();
        Subject ann = AppRunner.addSubject("Ann", 100);
        ann.AddScore(score(100, 1));
        File photo = new File(activity.getFilesDir(), "ann.jpg");
        // Three bytes are enough, since only the file's arrival in the cloud as photo.jpg is
        // checked.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ann.SetPhotoUri(Uri.fromFile(photo).toString());
        ann.Save(activity);
        Subject bob = AppRunner.addSubject("Bob", 100);
        Subject carl = AppRunner.addSubject("Carl", 100);
        Subject dan = AppRunner.addSubject("Dan", 100);
        Subject zoe = AppRunner.addSubject("Zoë", 100);
        CloudWorker.RunTask(activity, null, CloudManager.ECloudTask.Sync);
        // Reading "Zoë" back checks that a non-ASCII name survives being written to data.wpm and
        // parsed again.
        assertEquals("Zoë", new Gson().fromJson(read(new File(folder(zoe), "data.wpm")), Subject.class).Name);

        assertTrue(new File(folder(ann), "data.wpm").isFile());
        assertTrue(new File(folder(ann), "photo.jpg").isFile());
        assertEquals(1, new Gson().fromJson(read(new File(folder(ann), "scores.wpm")), Score[].class).length);
        // Dan has no scores yet still gets a folder.
        assertTrue(folder(dan).isDirectory());

        // Another device deletes Carl and syncs, as the app does there; this device keeps its copy.
        Subject carlHere = new Gson().fromJson(carl.DataToGson(), Subject.class);
        // The copy above was taken before removal, so Carl can be put back later on this device
        // with the same UniqueID.
        SubjectManager.Remove(carl);
        CloudWorker.RunTask(activity, null, CloudManager.ECloudTask.Sync);
        // The sync after the removal deletes Carl's cloud folder.
        assertFalse(folder(carl).exists());
        // Re-adding the copy leaves this device holding a subject the cloud no longer has.
        SubjectManager.Add(carlHere);

        // Another device adds a score to Ann; this one deletes Bob.
        Subject cloudAnn = new Gson().fromJson(read(new File(folder(ann), "data.wpm")), Subject.class);
        cloudAnn.Scores = new java.util.ArrayList<>(ann.Scores);
        cloudAnn.AddScore(score(200, 2));
        // Raising DataTimeModified by 60 makes the cloud's Ann newer than this device's, so the
        // next sync should take her two scores.
        cloudAnn.DataTimeModified += 60;
        Files.write(new File(folder(ann), "data.wpm").toPath(), cloudAnn.DataToGson().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder(ann), "scores.wpm").toPath(), cloudAnn.ScoresToGson().getBytes(StandardCharsets.UTF_8));
        // Bob is removed on this device only; the next sync has to carry that deletion to the
        // cloud.
        SubjectManager.Remove(bob);

        CloudWorker.RunTask(activity, null, CloudManager.ECloudTask.Sync);
        assertEquals("Sync completed.", ShadowToast.getTextOfLatestToast());
        // After the merge Ann holds both scores and Carl, absent from the cloud, is dropped here
        // as well. Dan stays, and Bob's deletion removes his folder and is recorded by ID in
        // excl.wpm.
        assertEquals(2, SubjectManager.GetSubjectById(ann.UniqueID).Scores.size());
        assertNull(SubjectManager.GetSubjectById(carl.UniqueID));
        assertTrue(SubjectManager.GetSubjectById(dan.UniqueID) != null);
        assertFalse(folder(bob).exists());
        assertTrue(read(new File(cloud, "excl.wpm")).contains(bob.UniqueID));
        assertFalse(folder(carl).exists());
    }

    @Test
    public void downloadAndUploadOverwriteTheOtherSide() throws Exception {
        proWithDropbox();
        Subject ann = annWithAScore();
        Subject bob = AppRunner.addSubject("Bob", 100);
        CloudWorker.RunTask(activity, null, CloudManager.ECloudTask.Sync);
        // A folder that exists only in the cloud; Upload has to remove it.
        File stray = new File(cloud, "Zed - 0b3f2a4e-5d6c-4b7a-8e9f-0a1b2c3d4e5f");
        stray.mkdirs();

        // Every subject stays on the device, also after a restart, and is put back in the cloud.
        CloudWorker.RunTask(activity, null, CloudManager.ECloudTask.Upload);
        assertEquals("Upload completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(stray.exists());
        // start() launches MainActivity again with no subject selected, so the two subjects and
        // Ann's one score must come back from storage.
        activity = start();
        assertEquals(2, SubjectManager.Subjects.size());
        assertEquals(1, SubjectManager.GetSubjectById(ann.UniqueID).Scores.size());
        assertEquals(1, new Gson().fromJson(read(new File(folder(ann), "scores.wpm")), Score[].class).length);
        assertTrue(new File(folder(bob), "data.wpm").isFile());

        Subject local = AppRunner.addSubject("Local", 100);
        // Download makes the device match the cloud, so a subject added only here disappears and
        // Ann keeps her single score.
        CloudWorker.RunTask(activity, null, CloudManager.ECloudTask.Download);
        assertNull(SubjectManager.GetSubjectById(local.UniqueID));
        assertEquals(1, SubjectManager.GetSubjectById(ann.UniqueID).Scores.size());
        assertEquals(2, SubjectManager.Subjects.size());
    }

    @Test
    public void aCloudTaskAfterProgressWasLeftBringsTheShownScreensUpToDate() throws Exception {
        proWithDropbox();
        Subject ann = annWithAScore();
        // Opening Progress and going back Home leaves ProgressFragment created but detached from
        // the activity when the sync ends.
        SubjectsAndScoresTest.drawer(activity, R.id.nav_progress);
        SubjectsAndScoresTest.drawer(activity, R.id.nav_home);

        // CloudManager.Sync works in the background, so the test polls until the completion toast
        // is shown and no task is running.
        CloudManager.Sync(activity, activity);
        await(() -> "Sync completed.".equals(ShadowToast.getTextOfLatestToast()) && !CloudTasks.running());
        SubjectsAndScoresTest.drawer(activity, R.id.nav_progress);
        // Progress must still open and show after the background sync.
        assertTrue(MainActivity.ProgressFragment.isVisible());
    }

    @Test
    public void freeDoesNoCloudTaskAndProAutoSyncsAfterASubjectChange() throws Exception {
        proWithDropbox();
        // With Pro turned off again, the sync request must do nothing; the short sleep and idle
        // give any background work time to appear.
        VersionManager.AllowSync = false;
        Subject ann = AppRunner.addSubject("Ann", 100);
        CloudManager.Sync(activity, activity);
        SystemClock.sleep(100);
        idle();
        assertFalse(folder(ann).exists());

        // Auto sync set to Wi-Fi only waits while the phone is on mobile data.
        VersionManager.AllowSync = true;
        SettingsTest.prefs().edit().putBoolean("key_auto_cloud_enable", true).putBoolean("key_cloud_sync_only_wifi", true).commit();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile data, so the Wi-Fi-only setting holds auto sync back.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Adding a subject is the change that would start an auto sync if it were allowed.
        Subject carl = AppRunner.addSubject("Carl", 100);
        SystemClock.sleep(100);
        idle();
        assertFalse(folder(carl).exists());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi, adding Bob starts an auto sync that uploads all three subjects, including Ann
        // and Carl from before.
        Subject bob = AppRunner.addSubject("Bob", 100);
        await(() -> folder(bob).isDirectory() && folder(ann).isDirectory() && folder(carl).isDirectory());
    }

    @Test
    public void googleDriveKeepsTheSubjectsInItsAppFolder() throws Exception {
        proWithDropbox();
        // Switching the provider needs its own Login, and this provider keeps its subject folders
        // under an app folder path.
        SettingsTest.prefs().edit().putString("key_cloud_provider", "Google Drive").commit();
        CloudWorker.RunTask(activity, null, CloudManager.ECloudTask.Login);
        cloud = new File(activity.getFilesDir(), "cloud/GoogleDrive/Apps/Words Per Minute");
        Subject ann = AppRunner.addSubject("Ann", 100);
        CloudWorker.RunTask(activity, null, CloudManager.ECloudTask.Sync);
        assertTrue(new File(folder(ann), "data.wpm").isFile());

        // A removal on the device is synced as a removal of the subject's folder on this provider
        // too.
        SubjectManager.Remove(ann);
        CloudWorker.RunTask(activity, null, CloudManager.ECloudTask.Sync);
        assertEquals("Sync completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(folder(ann).exists());
    }
}
