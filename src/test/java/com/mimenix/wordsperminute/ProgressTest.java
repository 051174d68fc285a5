/*
 * Checks the progress chart of a subject: how scores become one chart point per day under each
 * same-day setting, the goal drawn as a dashed limit line that the y axis makes room for, the date
 * labels on the x axis, and the marker text. Each check saves scores on a subject and writes the
 * setting to the default shared preferences. It then opens the progress screen through the drawer,
 * so the chart is built from those scores.
 */
package com.mimenix.wordsperminute;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.mimenix.wordsperminute.helpers.MyDate;
import com.mimenix.wordsperminute.helpers.MyMarkerView;
import com.mimenix.wordsperminute.mainclasses.Score;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

import static com.mimenix.wordsperminute.AppRunner.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Progress: one point a day, same-day scores merged as the setting says, goal line, marker. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    /**
     * Builds a score dated the given day of March 2026; the time is stored in deciseconds, so 60
     * seconds become 600.
     */
    private static Score score(int words, int seconds, int day) {
        Score score = new Score();
        score.NumberOfWords = words;
        score.TimeSpent.setElapsedDeciseconds(seconds * 10);
        score.Date = new MyDate(2026, 3, day);
        return score;
    }

    private static List<Entry> chartEntries(MainActivity activity, String sameDay) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("key_multiple_scores_same_day", sameDay).commit();
        // Going to Home first makes the progress screen open anew, so the chart is rebuilt with
        // the setting just written.
        SubjectsAndScoresTest.drawer(activity, R.id.nav_home);
        SubjectsAndScoresTest.drawer(activity, R.id.nav_progress);
        LineChart chart = MainActivity.ProgressFragment.getView().findViewById(R.id.progress_line_chart);
        // The points are the values of the chart's first data set, one per day that has scores.
        return chart.getData().getDataSets().get(0).getValues();
    }

    @Test
    public void onePointADayWithTheGoalLineAndTheScoreInTheMarker() {
        MainActivity activity = start();
        Subject ann = AppRunner.addSubject("Ann", 300);
        ann.AddScore(score(100, 60, 1));
        ann.AddScore(score(200, 60, 1));
        ann.AddScore(score(150, 60, 2));
        ann.Save(activity);

        // Average by default: 300 words in 120 s over two scores is 150 a minute.
        List<Entry> entries = chartEntries(activity, "average");
        assertEquals(2, entries.size());
        assertEquals(150f, entries.get(0).getY(), 0.01);
        assertEquals(150f, entries.get(1).getY(), 0.01);
        // Consecutive days lie one unit apart on the x axis.
        assertEquals(1f, entries.get(1).getX() - entries.get(0).getX(), 0.001);
        // Day one had 100 and 200 words in a minute each, so the highest is 200 and the lowest is
        // 100.
        assertEquals(200f, chartEntries(activity, "highest").get(0).getY(), 0.01);
        assertEquals(100f, chartEntries(activity, "lowest").get(0).getY(), 0.01);

        LineChart chart = MainActivity.ProgressFragment.getView().findViewById(R.id.progress_line_chart);
        YAxis y = chart.getAxisLeft();
        LimitLine goal = y.getLimitLines().get(0);
        assertEquals(300f, goal.getLimit(), 0.001);
        assertNotNull(goal.getDash());
        // The axis is widened so that the goal line shows above the points.
        assertTrue(y.getAxisMaximum() > 300f);
        // The lower end stays at or above zero but drops below the lowest point of 100.
        assertTrue(y.getAxisMinimum() >= 0f && y.getAxisMinimum() < 100f);
        // The x formatter turns a point's x value back into a day and month with an ordinal
        // suffix.
        assertEquals("1st Mar", chart.getXAxis().getValueFormatter().getFormattedValue(entries.get(0).getX(), chart.getXAxis()));
        // A day keeps its date in a time zone behind UTC too.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // The chart is rebuilt under the new default zone before its first day is formatted.
            float day = chartEntries(activity, "average").get(0).getX();
            chart = MainActivity.ProgressFragment.getView().findViewById(R.id.progress_line_chart);
            assertEquals("1st Mar", chart.getXAxis().getValueFormatter().getFormattedValue(day, chart.getXAxis()));
        } finally {
            TimeZone.setDefault(zone);
        }

        MyMarkerView marker = new MyMarkerView(activity, R.layout.custom_marker_view);
        // Day two holds a single score of 150 words in 60 s, which the marker shows as both the
        // rate and the time.
        marker.refreshContent(entries.get(1), null);
        String text = ((TextView) marker.findViewById(R.id.tvContent)).getText().toString();
        assertTrue(text, text.contains("Score: 150.0 wpm") && text.contains("Time: 01:00.0"));
    }

    @Test
    public void scoresJustBelowTheGoalShowUnderTheGoalLine() {
        MainActivity activity = start();
        Subject bob = AppRunner.addSubject("Bob", 100);
        bob.AddScore(score(92, 60, 1));
        bob.AddScore(score(98, 60, 2));
        bob.Save(activity);

        chartEntries(activity, "average");
        YAxis y = ((LineChart) MainActivity.ProgressFragment.getView().findViewById(R.id.progress_line_chart)).getAxisLeft();
        // With a goal of 100 and points of 92 and 98, the axis must reach down to 92 and up past
        // 100, so neither end is cut off.
        assertTrue(y.getAxisMinimum() <= 92f);
        assertTrue(y.getAxisMaximum() > 100f);
    }
}
