/*
 * Holds a calendar date as year, month (1 to 12) and day. It can be built from today, a birthday
 * default, explicit numbers or a dd/MM/yyyy string, and turns the date into locale date text, age
 * text or a day count. Only the three date fields carry Gson's Expose mark. The age text is
 * recomputed from the current clock and app strings on each getAge call. getEncodedDate and
 * DecodeDate convert to and from whole days since the Unix epoch, both anchored at noon so the
 * date survives the time zone round trip.
 */
package com.mimenix.wordsperminute.helpers;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDate implements Serializable {

    /**
     * 86,400,000 ms, computed in int arithmetic and widened to long; it fits within the int range.
     */
    public static long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
    private static final String TAG = "MyDate";
    public static int TYPE_BIRTHDAY = 0;
    public static int TYPE_DATE = 1;

    @Expose
    private int _year = 0;
    @Expose
    private int _month = 0;
    @Expose
    private int _day = 0;

    //Not serialized by Gson=========================================================================
    private String _age;


    public static float GetTodaysEncodedDate()
    {
        // Whole days since the epoch in UTC for the current instant, e.g. 36 hours after the epoch
        // gives 1; the int count is returned as a float.
        return (int)Math.ceil(new Date().getTime()/MILLIS_PER_DAY);
    }

    /**
     * TYPE_BIRTHDAY gives 1 January ten years before the current year; any other value gives
     * today's local date, with Calendar's 0-based month shifted to 1-based.
     */
    public MyDate(int type) {
        Calendar cal = Calendar.getInstance();
        if (type == TYPE_BIRTHDAY) {
            _year = cal.get(Calendar.YEAR) - 10;
            _month = 1;
            _day = 1;
        } else {
            _year = cal.get(Calendar.YEAR);
            _month = cal.get(Calendar.MONTH) + 1;
            _day = cal.get(Calendar.DATE);
        }
    }

    public MyDate(int year,int month,int day){
        _year = year;
        _month = month;
        _day = day;
    }

    /**
     * On a parse failure the date stays at today, set by this(TYPE_DATE). SimpleDateFormat is
     * lenient by default, so "31/02/2024" rolls over to 2 March 2024.
     */
    public MyDate(String dateStr)
    {
        this(TYPE_DATE);

        SimpleDateFormat simpleFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try { date = simpleFormat.parse(dateStr); } catch (ParseException ignored) { }
        if (date != null) {
            Calendar calendar = GeneralHelpers.toCalendar(date);
            _year = calendar.get(Calendar.YEAR);
            _month = 1 + calendar.get(Calendar.MONTH);
            _day = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }



    public int getDay() { return _day; }
    public int getMonth() { return _month; }
    public int getYear() { return _year; }
    public String getAge(boolean showMonths) { UpdateAge(showMonths); return _age; }

    @Override
    public String toString()
    {
        // The fields are padded into dd/MM/yyyy, parsed back into a Date and formatted in the
        // device locale's medium style, e.g. 5, 3, 2024 becomes "05/03/2024" first.
        String dateStr = String.format("%02d",_day)+"/"+String.format("%02d",_month)+"/"+String.format("%04d", _year);

        SimpleDateFormat simpleFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try { date = simpleFormat.parse(dateStr); } catch (ParseException ignored) { }

        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * An age text for display. Any zero field gives an empty string, e.g. born 15/06/2000 on
     * 10/03/2024 with showMonths gives "23 years & 8 months".
     */
    private void UpdateAge(boolean showMonths){
        if (_year==0 || _month==0 || _day==0) {
            _age = "";
            return;
        }
        Calendar cal = Calendar.getInstance();
        int cDay = cal.get(Calendar.DAY_OF_MONTH);
        int cMonth = cal.get(Calendar.MONTH)+1;
        int cYear = cal.get(Calendar.YEAR);
        int years = cYear - _year;
        // One year less until this year's birthday is reached, e.g. born 15/06/2000, now
        // 10/03/2024: 24 - 1 = 23.
        if ((cMonth < _month )|| (cMonth == _month && cDay < _day)) years--;

        // The strings come from the static MainActivity.Context, so it must be set before getAge
        // runs.
        Context context=MainActivity.Context;
        // This text stays when no branch replaces it: a negative year count, or zero years, months
        // and days.
        String ageStr = context.getString(R.string.Not_born);
        // Whole months since the last birthday. A month counts once its day is reached, and the
        // count wraps across the year end, e.g. born on 1 November, now 1 March: 3 - 11 + 12 = 4.
        int months = cMonth - _month;
        if (cDay < _day) months--;
        if (months<0 ) months += 12;
        // Less than a full year: the months, or the days when not one month has passed. Days
        // wrap too, e.g. born 20 November, now 10 December: 10 - 20 + 30 = 20 days.
        if (years==0) {
            if (months==0) {
                int days = cDay - _day;
                // Stepping back one month makes getActualMaximum return the length of the month in
                // which the last monthly anniversary fell.
                cal.add(Calendar.MONTH, -1);
                if (days<0 ) days += cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (days==1) ageStr = "1 "+context.getString(R.string.day);
                else if (days>0) ageStr = Integer.toString(days)+" "+context.getString(R.string.days);
            }
            else if (months==1) ageStr="1 "+context.getString(R.string.month);
            else if (months>0) ageStr = Integer.toString(months)+" "+context.getString(R.string.months);
        }
        else if (years==1) {
            ageStr="1 "+context.getString(R.string.year);
            if (showMonths) {
                if (months==1) ageStr+=" & 1 "+context.getString(R.string.month);
                else if (months>0) ageStr+=" & "+months+" "+context.getString(R.string.months);
            }
        }
        else if (years>0) {
            ageStr = Integer.toString(years)+" "+context.getString(R.string.years);
            if (showMonths) {
                if (months==1) ageStr+=" & 1 "+context.getString(R.string.month);
                else if (months>0) ageStr+=" & "+months+" "+context.getString(R.string.months);
            }
        }
        _age=ageStr;
    }

    public MyDate Clone(){ return new MyDate(_year,_month,_day);}

    /**
     * Orders by year, then month, then day, and returns only -1, 0 or 1.
     */
    public int compareTo(MyDate o){
        if (_year<o._year) { return -1; }
        else if (_year==o._year) {
            if (_month<o._month) {
                return -1;
            }
            else if (_month==o._month) {
                if (_day<o._day) {
                   return -1;
                }
                else if (_day==o._day) {
                    return 0;
                }
                else {
                    return 1;
                }
            }
            else {
                return 1;
            }
        }
        else {
            return 1;
        }
    }

    //Encoded Date (days since epoch)================================================================
    public int getEncodedDate(){ //No daylight savings fix
        Calendar calendar = Calendar.getInstance();
        // Local noon of the stored date, with the month made 0-based. For offsets within 12 hours,
        // local noon falls on the same UTC date, so 2 January 1970 gives 1.
        calendar.set(_year,_month-1,_day,12,0);
        return (int)Math.ceil(calendar.getTime().getTime()/MILLIS_PER_DAY);
    }

    static MyDate DecodeDate(int encodedDate){
        // Noon UTC of the given day count, read back in the local time zone, e.g. 1 ->
        // 129,600,000 ms. As in getEncodedDate, noon keeps the same date for offsets within 12 hours.
        Date date = new Date(encodedDate*MILLIS_PER_DAY + MILLIS_PER_DAY/2);
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        int year=calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, hence the +1 when building the result.
        int month=calendar.get(Calendar.MONTH);
        int day=calendar.get(Calendar.DAY_OF_MONTH);
        MyDate myDate = new MyDate(year,month+1,day);
        return myDate;
    }
    //===============================================================================================
}
