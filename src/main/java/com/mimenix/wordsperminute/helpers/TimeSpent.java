/*
 * A time span in minutes, seconds and tenths of a second, with conversions to and from a total in
 * tenths, an "mm:ss.d" text form and a lenient parser. Only Minutes, Seconds and DeciSeconds carry
 * Gson's Expose mark. DeciSeconds is also marked Since(1.1), so a Gson with a lower version set
 * leaves it out.
 */
package com.mimenix.wordsperminute.helpers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import java.io.Serializable;
import java.text.DecimalFormat;

public class TimeSpent implements Serializable {
    private static final String TAG = "TimeSpent";
    @Deprecated
    private String _timeSpentString="00:00.0";
    @Deprecated
    private float _elapsedMinutes = 0;
    @Expose
    public int Minutes = 0;
    @Expose
    public int Seconds = 0;
    @Deprecated
    public int Millis = 0;
    @Expose
    @Since(1.1)
    public int DeciSeconds = 0;

    /**
     * Total tenths of a second, e.g. 2:05.3 gives 1200 + 50 + 3 = 1253.
     */
    public int getElapsedDeciseconds(){ return Minutes*600+Seconds*10+DeciSeconds;}

    /**
     * Divides by 600.0 to keep the fraction, e.g. 1253 gives about 2.088 minutes.
     */
    public double getElapsedMinutes(){ return getElapsedDeciseconds()/600.0;}

    /**
     * Splits a total back into parts, e.g. 1253 gives 2 minutes, then 53 leaves 5 seconds and 3
     * tenths. Minutes are not capped at 59.
     */
    public void setElapsedDeciseconds(int elapsedDeciseconds){
        int minutes =  elapsedDeciseconds/600;
        elapsedDeciseconds -=minutes*600;
        int seconds = elapsedDeciseconds/10;
        elapsedDeciseconds -=seconds*10;
        Set(minutes,seconds,elapsedDeciseconds);
    }

    public void Set(int minute, int second, int deciSecond) {
        Minutes = minute;
        Seconds = second;
        DeciSeconds = deciSecond;
    }

    @Override
    public String toString(){
        DecimalFormat df = new DecimalFormat("00"); // format output
        // e.g. 2 minutes, 5 seconds and 3 tenths gives "02:05.3".
        return df.format(Minutes)+":"+df.format(Seconds)+"."+DeciSeconds;
    }

    public TimeSpent Clone(){
        TimeSpent res = new TimeSpent();
        res.Set(Minutes,Seconds,DeciSeconds);
        return res;
    }

    /**
     * Accepts "m:s" or "m:s.d" and drops any non-digit characters in each part, e.g. "2:5" gives
     * 2:05.0. A wrong shape, any value out of range, or more than one digit of tenths such as
     * "1:05.25" leaves the fields unchanged.
     */
    public void Parse(String timeSpentString){
        String[] timeParts = timeSpentString.split(":");
        if (timeParts.length!=2) return;
        timeParts[0]=timeParts[0].replaceAll("[^0-9]+", "");
        int minutes=0;
        try{minutes =(!timeParts[0].isEmpty())?Integer.parseInt(timeParts[0]) : 0;}catch( Exception ignored ){}

        int millis=0;
        String[] secondParts = timeParts[1].split("\\.");
        if (secondParts.length==2) {
            secondParts[1]=secondParts[1].replaceAll("[^0-9]+", "");
            if (!secondParts[1].isEmpty()) {
                try{ millis = Integer.parseInt(secondParts[1]);}catch( Exception ignored ){}
            }
        }
        else if (secondParts.length!=1) {
            return;
        }
        secondParts[0]=secondParts[0].replaceAll("[^0-9]+", "");
        int seconds=0;
        try{seconds =(!secondParts[0].isEmpty())?Integer.parseInt(secondParts[0]) : 0;}catch( Exception ignored){}

        if (minutes>59 || seconds>59 || minutes<0 || seconds<0 || millis > 9 || millis<0) return;

        Minutes = minutes;
        Seconds = seconds;
        DeciSeconds = millis;
    }

}
