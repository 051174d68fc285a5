package com.mimenix.wordsperminute.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.adapters.SubjectsSpinnerAdapter;
import com.mimenix.wordsperminute.helpers.DayAxisValueFormatter;
import com.mimenix.wordsperminute.helpers.MyMarkerView;
import com.mimenix.wordsperminute.mainclasses.Score;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart screen for the selected subject: one point per day of words per minute, a dashed goal
 * line, and a subject spinner that also changes SubjectManager's selection.
 */
public class ProgressFragment extends Fragment implements
        OnChartGestureListener
        , OnChartValueSelectedListener {

    private static final String TAG = ProgressFragment.class.getSimpleName();
    boolean mIsChartReady = false;
    LayoutInflater myInflater;
    View myView;
    LineChart mLineChart;
    Spinner mSubjectSpinner;

    public ProgressFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myInflater = inflater;
        myView = myInflater.inflate(R.layout.content_progress, container, false);

        mSubjectSpinner = myView.findViewById(R.id.progress_subjectSpinner);

        // Initialize the chart
        mLineChart = myView.findViewById(R.id.progress_line_chart);
        // PrepareChart must run first: it sets the listeners and formatter, and sets
        // mIsChartReady, which gates NotifyDataSetChanged.
        PrepareChart();
        SetChartData();

        // Prepare the spinner
        SubjectsSpinnerAdapter adapter = new SubjectsSpinnerAdapter(getActivity(), SubjectManager.Subjects);
        mSubjectSpinner.setAdapter(adapter);

        mSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Change the selected subject in SubjectManager
                Subject s = SubjectManager.Subjects.get(position);
                SubjectManager.SetSelectedSubject(s);

                // Display the new data in the chart
                Log.d(TAG, "changing the progress to the new selected subject: " + s.Name);
                SetChartData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return myView;
    }

    /**
     * Rebuilds the chart from SubjectManager.SelectedSubject and replaces any previous data, limit
     * lines and axis bounds.
     */
    private void SetChartData() {
        Subject selectedSubject = SubjectManager.SelectedSubject;
        int scoresSize = selectedSubject.Scores.size();

        // Check if there are any scores to display
        if (scoresSize == 0) {
            // An empty subject clears the chart and skips the goal line and axis setup entirely.
            mLineChart.clear();
            return;
        }

        // Reset the chart to not affect the chart with previous changes
        mLineChart.resetZoom();
        // After resetZoom, scaling by the inverse of the current scale brings it to 1, e.g. a
        // scaleX of 2.5 is zoomed by 0.4.
        mLineChart.zoom(1 / mLineChart.getScaleX(), 1 / mLineChart.getScaleY(), mLineChart.getCenter().x, mLineChart.getCenter().y);

        // Add goal line
        float goal = selectedSubject.Goal;
        LimitLine goalLimitLine = new LimitLine(goal, getString(R.string.Goal));
        goalLimitLine.setLineWidth(3f);
        goalLimitLine.enableDashedLine(10f, 10f, 0f);
        goalLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        goalLimitLine.setTextSize(10f);

        YAxis yAxis = mLineChart.getAxisLeft();
        // Clearing explicit bounds lets setData recompute them. Otherwise the padded or
        // goal-adjusted bounds from the previous subject would stay.
        yAxis.resetAxisMinimum();
        yAxis.resetAxisMaximum();
        yAxis.removeAllLimitLines();
        yAxis.addLimitLine(goalLimitLine);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.resetAxisMinimum();
        xAxis.resetAxisMaximum();

        List<Entry> entries = new ArrayList<Entry>();


        // Get the settings
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.Context);
        String[] whatToDisplayValues = getResources().getStringArray(R.array.graphsWhatToDisplayValues);
        // Values are matched by position in graphsWhatToDisplayValues. If the stored value matches
        // none of the three, each day simply shows its first score.
        String multipleScoresLiveInSameDay = defaultPreferences.getString(MainActivity.Context.getString(R.string.key_multiple_scores_same_day)
                , whatToDisplayValues[1]);              // Show average by default

        for (int i = 0; i < scoresSize; i++) {
            Score currentScore = selectedSubject.Scores.get(i);
            // The averaging sums below add into this new Score, not into the list element.
            Score mainScore = new Score();              // The score that might hold the average, or highest, or whatever it is chosen to show
            currentScore.CopyTo(mainScore);

            // The last score has no next score to merge with and is plotted as it is.
            if (i+1 < scoresSize) {
                Score nextScore = selectedSubject.Scores.get(i + 1);
                int divisionBy = 1;                     // To divide by when using average

                // Get the total, highest, or lowest from all the scores that live in the same day
                while (nextScore.Date.compareTo(currentScore.Date) == 0) {
                    // The inner i++ leaves i on the last score of the day, so the for loop's own
                    // i++ starts at the next day and no score is counted twice.
                    i++;

                    // Highest
                    if (multipleScoresLiveInSameDay.equals(whatToDisplayValues[0])) {
                        if (mainScore.getWordsPerMinute() < nextScore.getWordsPerMinute())
                            mainScore = nextScore;
                    }

                    // Average
                    else if (multipleScoresLiveInSameDay.equals(whatToDisplayValues[1])) {
                        // Add number of words and the time spent to the main score
                        mainScore.NumberOfWords += nextScore.NumberOfWords;
                        mainScore.TimeSpent.setElapsedDeciseconds(
                                mainScore.TimeSpent.getElapsedDeciseconds()
                                        + nextScore.TimeSpent.getElapsedDeciseconds()
                        );
                        divisionBy++;           // To divide by at the end to find the average
                    }

                    // Lowest
                    else if (multipleScoresLiveInSameDay.equals(whatToDisplayValues[2])) {
                        if (mainScore.getWordsPerMinute() > nextScore.getWordsPerMinute())
                            mainScore = nextScore;
                    }

                    // Stop at the end of the list, even when the day is still running.
                    if (i + 1 < scoresSize)
                        nextScore = selectedSubject.Scores.get(i + 1);
                    else
                        break;
                }

                // If using the average
                if (multipleScoresLiveInSameDay.equals(whatToDisplayValues[1])) {
                    // Average example: 100 words in 600 ds plus 140 words in 1000 ds gives sums
                    // 240 and 1600, divided by 2 to give 120 words in 800 ds.
                    mainScore.NumberOfWords /= divisionBy;
                    mainScore.TimeSpent.setElapsedDeciseconds(
                            mainScore.TimeSpent.getElapsedDeciseconds() / divisionBy
                    );
                }
            }

            float y = (float)mainScore.getWordsPerMinute();
            float x = mainScore.Date.getEncodedDate();
            // mainScore is attached as the entry's data object. x is the encoded date, so one x
            // unit is one day.
            entries.add(new Entry(x, y, mainScore));
        }

        LineDataSet dataSet = new LineDataSet(entries, getString(R.string.graph_label_scores));
        dataSet.setLineWidth(3f);
        dataSet.setCircleHoleRadius(1f);
        dataSet.setCircleRadius(5f);
        dataSet.setValueTextSize(9f);

        LineData lineData = new LineData(dataSet);
        mLineChart.setData(lineData);

        // Add some padding on both sides of the x axis
        float xRangeOffset = (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * 0.05f;
        xAxis.setAxisMinimum(xAxis.getAxisMinimum() - xRangeOffset);
        xAxis.setAxisMaximum(xAxis.getAxisMaximum() + xRangeOffset);

        // Adjust the height of the y axis so the goal line is visible
        if (yAxis.getAxisMaximum() < goal) {
            float expectedGoalAccordingToMax = goal - yAxis.getAxisMaximum();
            // Increase the high y axis by as high as the goal is from the low
            float adjustmentToTheHigh = goal - yAxis.getAxisMinimum();
            yAxis.setAxisMaximum(goal + adjustmentToTheHigh * 0.1f);
            // Decrease the lower part of the y axis by the distance between the goal and the previous max, not below 0
            yAxis.setAxisMinimum(Math.max(yAxis.getAxisMinimum() - expectedGoalAccordingToMax, 0));
        }
        // If the lowest value shown is above the goal, adjust sizes
        else if (yAxis.getAxisMinimum() > goal) {
            float expectedGoalAccordingToMin = yAxis.getAxisMinimum() - goal;
            // Decrease the lower y axis by as low as the score is from the goal
            float adjustmentToTheLow = yAxis.getAxisMaximum() - goal;
            yAxis.setAxisMinimum(goal - adjustmentToTheLow * 0.1f);
            // Increase the higher y axis by the difference between the lowest y axis and the goal
            yAxis.setAxisMaximum(yAxis.getAxisMaximum() + expectedGoalAccordingToMin);
        }

        mLineChart.invalidate();
    }

    private void PrepareChart() {
        // General initialization
        mLineChart.setOnChartGestureListener(this);
        mLineChart.setOnChartValueSelectedListener(this);
        mLineChart.setDrawGridBackground(false);
        mLineChart.getDescription().setEnabled(false);
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);

        // Custom MarkerView
        MyMarkerView mv = new MyMarkerView (getActivity(), R.layout.custom_marker_view);
        mv.setChartView(mLineChart); // For bounds control
        mLineChart.setMarker(mv);

        // X axis
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);       // minimum axis-step (interval) is 1 day
        xAxis.setValueFormatter(new DayAxisValueFormatter(mLineChart));

        // Y axis
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        // Keeps the goal line behind the score line.
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);

        mIsChartReady = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update main activity
        AppCompatActivity act = ((AppCompatActivity)getActivity());
        ActionBar actionBar = act.getSupportActionBar();
        actionBar.setSubtitle(getString(R.string.subtitle_progress_charts));
        NavigationView navigationView = act.findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_progress);

        // Make sure the selected item in the spinner is the correct one
        int selectedSubjectIndex = SubjectManager.GetSubjectIndex(SubjectManager.SelectedSubject);
        // Syncs the spinner with a selection changed on another screen. A different index fires
        // onItemSelected, which redraws the chart.
        mSubjectSpinner.setSelection(selectedSubjectIndex);
    }


    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // Un-highlight values after the gesture is finished.
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            mLineChart.highlightValues(null);
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.i("LongPress", "Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());

        Log.i("LOWHIGH", "low: " + mLineChart.getLowestVisibleX() + ", high: " + mLineChart.getHighestVisibleX());
        Log.i("MIN MAX", "xmin: " + mLineChart.getXChartMin() + ", xmax: " + mLineChart.getXChartMax() + ", ymin: " + mLineChart.getYChartMin() + ", ymax: " + mLineChart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Ignored until PrepareChart has run, since SetChartData needs mLineChart set up.
     */
    public void NotifyDataSetChanged() {
        if (mIsChartReady)
            SetChartData();
    }
}
