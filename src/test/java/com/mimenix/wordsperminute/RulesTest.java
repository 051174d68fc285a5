/*
 * Checks the rules that features depend on, mostly without going through the screens. These are
 * the preference counters that decide when the rate, new-feature and interstitial ad prompts are
 * due, words-per-minute and time parsing, date order, encoding and ages, merging a subject with
 * its cloud copy, the subject list's handling of deleted ids, sticker prices and rewards, and the
 * change log read from XML. Counters are written straight into the default shared preferences, so
 * each check starts from known numbers.
 */
package com.mimenix.wordsperminute;

import android.support.v7.widget.RecyclerView;

import com.mimenix.wordsperminute.cloud.CloudSyncSubjectData;
import com.mimenix.wordsperminute.helpers.ChangeLog.LogLine;
import com.mimenix.wordsperminute.helpers.ChangeLog.WhatsNewDialog;
import com.mimenix.wordsperminute.helpers.MyDate;
import com.mimenix.wordsperminute.helpers.TimeSpent;
import com.mimenix.wordsperminute.mainclasses.PrefUtils;
import com.mimenix.wordsperminute.mainclasses.Score;
import com.mimenix.wordsperminute.mainclasses.StickersManager;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;

import static com.mimenix.wordsperminute.AppRunner.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the features rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Commits at once, so the next PrefUtils call reads the new value.
     */
    private static void put(String key, int value) {
        SettingsTest.prefs().edit().putInt(key, value).commit();
    }

    @Test
    public void prefUtilsCountersDecideTheRateFeatureAndAdDialogs() {
        MainActivity a = start();
        put("key_number_startup", 7);
        put("key_number_stops", 19);
        // With 7 start-ups, 19 stops are one short of the 20 the rate prompt needs.
        assertFalse(PrefUtils.ShowRateDialog(a));
        put("key_number_stops", 20);
        assertTrue(PrefUtils.ShowRateDialog(a));
        // Later pushes the next prompt ten stops on, so 20 stops no longer suffice but 30 do.
        PrefUtils.ShowRateDialogLater(a);
        assertFalse(PrefUtils.ShowRateDialog(a));
        put("key_number_stops", 30);
        assertTrue(PrefUtils.ShowRateDialog(a));
        // After disabling, no number of stops brings the prompt back.
        PrefUtils.DisableShowRateDialog(a);
        put("key_number_stops", 1000);
        assertFalse(PrefUtils.ShowRateDialog(a));

        put("key_number_stops_without_adding_score", 20);
        put("key_number_startup", 5);
        // Twenty stops without adding a score are not enough with only 5 start-ups, but they are
        // with 6.
        assertFalse(PrefUtils.ShowNewFeatureScoresDialog(a));
        put("key_number_startup", 6);
        assertTrue(PrefUtils.ShowNewFeatureScoresDialog(a));
        // Once the dialog has been counted as shown, the same counters no longer call for it.
        PrefUtils.IncrementNumberAddScoreDialogShown(a);
        assertFalse(PrefUtils.ShowNewFeatureScoresDialog(a));

        // Init counts 2 stops without an ad; 4 are needed and more than 6 since the last reward.
        for (int i = 0; i < 6; i++) PrefUtils.IncrementNumberStopsWithoutAd(a);
        assertFalse(PrefUtils.ShowInterstatialAd(a));
        PrefUtils.IncrementNumberStopsWithoutAd(a);
        // The seventh increment is the first to make the ad due.
        assertTrue(PrefUtils.ShowInterstatialAd(a));
        PrefUtils.ResetNumberStopsSinceLastReward(a);
        for (int i = 0; i < 6; i++) PrefUtils.IncrementNumberStopsWithoutAd(a);
        // After the reset, six increments fall short again, because the count since the last
        // reward starts over.
        assertFalse(PrefUtils.ShowInterstatialAd(a));
    }

    @Test
    public void wordsPerMinuteAndTimeSpent() {
        Score score = new Score();
        score.NumberOfWords = 50;
        score.TimeSpent.Parse("0:30");
        // 50 words in 30 seconds is 50 / 0.5 minutes = 100 a minute, shown with one decimal.
        assertEquals(100.0, score.getWordsPerMinute(), 1e-9);
        assertEquals("100.0", score.getWordsPerMinuteStr());
        score.TimeSpent.Parse("0:00.1");
        // A single decisecond gives a rate of 0 and an empty string, not 30000.
        assertEquals(0.0, score.getWordsPerMinute(), 1e-9);
        assertEquals("", score.getWordsPerMinuteStr());

        TimeSpent time = new TimeSpent();
        time.Parse("2:30.5");
        // Two minutes, thirty seconds and five tenths: 2 × 600 + 30 × 10 + 5 = 1505 deciseconds.
        assertEquals(1505, time.getElapsedDeciseconds());
        for (String bad : new String[]{"1:05.25", "60:00", "1:60", "1:2:3", "12"}) {
            time.Parse(bad);
            // Each of these fails to parse (two fraction digits, 60 minutes, 60 seconds, three
            // parts, no colon) and leaves the time as it was.
            assertEquals(bad, "02:30.5", time.toString());
        }
        time.setElapsedDeciseconds(1234);
        // 1234 deciseconds are 123.4 s, which is 2 minutes and 3.4 seconds.
        assertEquals("02:03.4", time.toString());
    }

    @Test
    public void datesOrderEncodeAndGiveAges() {
        start();
        // compareTo gives exactly -1, 0 or 1, ordering by year, then month, then day.
        assertEquals(-1, new MyDate(2026, 1, 31).compareTo(new MyDate(2026, 2, 1)));
        assertEquals(1, new MyDate(2027, 1, 1).compareTo(new MyDate(2026, 12, 31)));
        assertEquals(0, new MyDate(2026, 5, 5).compareTo(new MyDate(2026, 5, 5)));
        // Encoded dates count days, so they step by one across a month end.
        assertEquals(1, new MyDate(2026, 3, 1).getEncodedDate() - new MyDate(2026, 2, 28).getEncodedDate());

        Calendar born = Calendar.getInstance();
        born.add(Calendar.MONTH, -27);
        // Calendar months start at zero while MyDate takes them from one, hence the plus one.
        MyDate birthday = new MyDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH) + 1, born.get(Calendar.DAY_OF_MONTH));
        // Twenty-seven months back reads as 2 years and 3 months, or as just the years when months
        // are not asked for.
        assertEquals("2 years & 3 months", birthday.getAge(true));
        assertEquals("2 years", birthday.getAge(false));
        Calendar future = Calendar.getInstance();
        future.add(Calendar.YEAR, 1);
        assertEquals("Not born", new MyDate(future.get(Calendar.YEAR), 1, 1).getAge(true));
    }

    private static Score score(String id, int words, long modified, long cloud) {
        Score score = new Score();
        score.UniqueID = id;
        score.NumberOfWords = words;
        score.DataTimeModified = modified;
        score.CloudTimeModified = cloud;
        return score;
    }

    @Test
    public void mergeKeepsTheNewerProfileAndScoresAndDropsThoseDeletedElsewhere() {
        start();
        Subject local = new Subject();
        local.Name = "Ann";
        local.DataTimeModified = 100;
        local.Scores.add(score("edited", 10, 100, 0));
        local.Scores.add(score("new-here", 20, 100, 0));
        local.Scores.add(score("deleted-there", 30, 100, 100));
        local.Scores.add(score("deleted-here", 40, 100, 100));
        // Index 3 is deleted-here, which the cloud copy still holds.
        local.RemoveScore(3);

        Subject cloud = new Subject();
        cloud.UniqueID = local.UniqueID;
        cloud.Name = "Anna";
        cloud.DataTimeModified = 200;
        cloud.Scores.add(score("edited", 11, 200, 100));
        cloud.Scores.add(score("new-there", 50, 100, 100));
        cloud.Scores.add(score("deleted-here", 40, 100, 100));

        // The cloud profile is newer (200 against 100), so its name wins. Edited takes the cloud's
        // 11 words because its data time is later. New-here, with a cloud time of 0, stays.
        // Deleted-there, which has a cloud time yet is missing from the cloud, is dropped.
        // New-there comes in, and deleted-here stays deleted.
        local.MergeWith(cloud);
        assertEquals("Anna", local.Name);
        assertEquals(3, local.Scores.size());
        int words = 0;
        for (Score s : local.Scores) words += s.NumberOfWords;
        assertEquals(11 + 20 + 50, words);

        Subject copy = new Subject();
        local.CopyTo(copy);
        // Giving the copy the same score list limits the comparison to the profile fields.
        copy.Scores = local.Scores;
        assertFalse(Subject.IsDifferent(local, copy));
        copy.Goal = local.Goal + 0.0005f;
        // A goal change of 0.0005 falls within the comparison's tolerance; a new photo does not.
        assertFalse(Subject.IsDifferent(local, copy));
        copy.SetPhotoUri("file:///photo.jpg");
        assertTrue(Subject.IsDifferent(local, copy));

        String id = "0b3f2a4e-5d6c-4b7a-8e9f-0a1b2c3d4e5f";
        // Cloud data names take the form of a name, " - " and a full subject id; a short number or
        // a missing separator gives null.
        CloudSyncSubjectData data = Subject.ParseCloudData("Ann - " + id);
        assertEquals(id, data.SubjectId);
        assertNull(Subject.ParseCloudData("Ann - 12"));
        assertNull(Subject.ParseCloudData("Ann"));
    }

    @Test
    public void subjectManagerRefusesDeletedIdsAndRemovesMergedDeletions() {
        start();
        Subject ann = AppRunner.addSubject("Ann", 100);
        Subject bob = AppRunner.addSubject("Bob", 100);
        assertEquals(0, SubjectManager.GetSubjectIndex(ann));
        assertEquals(1, SubjectManager.GetSubjectIndex(bob));

        // Merging a set of deleted ids removes Bob from the list, and Add then refuses his id.
        SubjectManager.MergeWithDeletedSubjects(Collections.singleton(bob.UniqueID));
        assertNull(SubjectManager.GetSubjectById(bob.UniqueID));
        assertFalse(SubjectManager.Add(bob));

        Subject renamed = new Subject();
        ann.CopyTo(renamed);
        renamed.Name = "Zoe";
        // Replacing by index keeps Ann's id, so a lookup by that id finds the new name, and the
        // selection moves to the replacement.
        SubjectManager.Replace(0, renamed);
        assertEquals("Zoe", SubjectManager.GetSubjectById(ann.UniqueID).Name);
        assertEquals(renamed, SubjectManager.SelectedSubject);
    }

    @Test
    public void stickerPricesAndRewards() {
        MainActivity a = start();
        StickersManager.NumberOfStickersAvailable = 10;
        // Adding a score needs 10 stickers and adding a subject needs 70; one fewer is refused.
        assertTrue(StickersManager.CanAddScore());
        StickersManager.NumberOfStickersAvailable = 9;
        assertFalse(StickersManager.CanAddScore());
        StickersManager.NumberOfStickersAvailable = 70;
        assertTrue(StickersManager.CanAddSubject());
        StickersManager.NumberOfStickersAvailable = 69;
        assertFalse(StickersManager.CanAddSubject());

        StickersManager.SetNumberStickers(a, 40);
        StickersManager.OnReward(a, "coins", 5);
        StickersManager.OnReward(a, "gems", 5);
        // Both reward types add their amount: 40 + 5 + 5 = 45.
        assertEquals(45, StickersManager.GetNumberStickers(a));
        StickersManager.OnScoreAdded(a);
        StickersManager.OnSubjectAdded(a);
        // The charges for a score and a subject together take 80, leaving 45 − 80 = −35, so the
        // balance can go below zero.
        assertEquals(-35, StickersManager.GetNumberStickers(a));
    }

    @Test
    public void changeLogIsReadFromItsXml() {
        MainActivity a = start();
        // The latest log code is 12, and its dialog lists three entries.
        assertEquals(12, WhatsNewDialog.getLatestLogCode(a));
        new WhatsNewDialog().showDialog(a);
        RecyclerView logs = ShadowDialog.getLatestDialog().findViewById(R.id.new_logs);
        assertEquals(3, logs.getAdapter().getItemCount());
        // Type names map to their enum value; an unknown name gives null.
        assertEquals(LogLine.ELogType.Bug, LogLine.ELogType.findType("bugfix"));
        assertNull(LogLine.ELogType.findType("other"));
    }
}
