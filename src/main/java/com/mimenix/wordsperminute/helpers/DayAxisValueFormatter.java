/*
 * Turns chart x values that encode dates into axis labels. When more than 180 x units are visible,
 * a label is the short month and the year. Otherwise it is the day with an ordinal suffix,
 * followed by the short month.
 */
package com.mimenix.wordsperminute.helpers;

import android.content.Context;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.R;

public class DayAxisValueFormatter implements IAxisValueFormatter
{
    private static final String TAG = "DayAxisValueFormatter";
    private BarLineChartBase<?> chart;


    public DayAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // Chart values are floats, so each one is rounded to the nearest int before MyDate decodes
        // it.
        MyDate date = MyDate.DecodeDate(Math.round(value));

        int day = date.getDay();
        int month = date.getMonth();
        int year = date.getYear();

        // GetShortMonth takes a zero-based index, so for example month 3 is looked up as index 2.
        String monthName = GeneralHelpers.GetShortMonth(month - 1);

        String yearName = String.valueOf(year);

        Context ctx = MainActivity.Context;

        // The visible range is measured in x-axis units, so zooming out past 180 switches every
        // label to month and year.
        float range = chart.getVisibleXRange();
        if(range > 180){
            return monthName + " " + yearName;
        }


        // The general suffix is the default, and the switch replaces it for days 1, 21 and 31
        // (first), 2 and 22 (second), and 3 and 23 (third).
        String typeName = ctx.getString(R.string.appendix_general_date);

        switch (day)
        {
            case 31:
                typeName = ctx.getString(R.string.appendix_first_date);
                break;
            case 1:
                typeName = ctx.getString(R.string.appendix_first_date);
                break;
            case 2:
                typeName = ctx.getString(R.string.appendix_second_date);
                break;
            case 3:
                typeName = ctx.getString(R.string.appendix_third_date);
                break;
            case 21:
                typeName = ctx.getString(R.string.appendix_first_date);
                break;
            case 22:
                typeName = ctx.getString(R.string.appendix_second_date);
                break;
            case 23:
                typeName = ctx.getString(R.string.appendix_third_date);
                break;
        }

        // A decoded day of 0 gets an empty label.
        if(day == 0) {
            return "";
        }
        else {


            // For example, day 22 gives "22", then the second-date suffix, a space and the short
            // month.
            String dateName = day+ typeName + " " + monthName;

            return dateName;
        }
    }
}
