/*
 * Holds one typing result: the word count, time taken, date, notes and text type. From these it
 * derives words per minute. It is Serializable so it can travel in intent bundles, and its fields
 * carry Gson @Expose and @Since markers. Clone and CopyTo copy the date and time through their own
 * Clone methods. IsDifferent compares two scores field by field, and FixPreviousVersions repairs
 * stored records in place.
 */
package com.mimenix.wordsperminute.mainclasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;
import com.mimenix.wordsperminute.helpers.MyDate;
import com.mimenix.wordsperminute.helpers.TimeSpent;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

@SuppressWarnings({"WeakerAccess", "NullableProblems"})
@Since(1.0)
public class Score implements Serializable {
    //*********************************************************************//
    //  Constants and Variables
    //*********************************************************************//
    private static final String TAG = "Score";
    // Action codes put in the intent and also used by ScoresManager as request codes.
    public static final int ACTION_ADD = 0;
    public static final int ACTION_EDIT = 1;
    public static final String KEY_ACTION = "actionType";
    public static final String KEY_SCORE = "score";
    public static final String KEY_SCORE_INDEX = "scoreIndex";

    @Expose public int NumberOfWords;
    @Expose @Since(1.1) public int TextTypeIndex = 0;
    // Each new instance gets a random ID, but CopyTo overwrites it with the source's ID, so a
    // clone keeps the same identity.
    @Expose @Since(1.1) public String UniqueID = UUID.randomUUID().toString();
    // Unix time in seconds, not milliseconds.
    @Expose @Since(1.1) public long DataTimeModified = System.currentTimeMillis() / 1000;
    // Neither copied by CopyTo nor compared by IsDifferent, so a clone has 0 here.
    @Expose @Since(1.2) public long CloudTimeModified = 0;
    @Expose public String Notes;
    @Expose public MyDate Date;
    @Expose public TimeSpent TimeSpent;
    //*********************************************************************//
    //  Constructor
    //*********************************************************************//
    public Score() {
        Date = new MyDate(MyDate.TYPE_DATE);
        TimeSpent = new TimeSpent();
    } // end Score()
    //*********************************************************************//
    //  Public Methods
    //*********************************************************************//
    public double getWordsPerMinute() {
        // For example, 150 words over 2.5 minutes gives 60.0. A time of 0.002 minutes or less, or
        // NaN, makes the test below return 0.
        double timeSpent = TimeSpent.getElapsedMinutes();
        if (NumberOfWords == 0 || !(timeSpent > 0.002)) { // use 0.12 seconds instead of 0
            return 0;
        }
        return NumberOfWords / timeSpent;
    } // end getWordsPerMinute()

    public String getWordsPerMinuteStr() {
        double wpm = getWordsPerMinute();
        // Returns an empty string rather than 0.0 when no rate exists. Locale.US keeps the decimal
        // separator a dot.
        return getWordsPerMinute() > 0 ? String.format(Locale.US, "%.1f", wpm) : "";
    } // end getWordsPerMinuteStr()

    // The new object's own UUID and timestamp are replaced by CopyTo.
    public Score Clone() {
        Score obj = new Score();
        CopyTo(obj);

        return obj;
    } // end Clone()

    public void CopyTo(Score aObj) {
        aObj.Date = Date.Clone();
        aObj.TimeSpent = TimeSpent.Clone();
        aObj.NumberOfWords = NumberOfWords;
        aObj.TextTypeIndex = TextTypeIndex;
        aObj.UniqueID = UniqueID;
        aObj.DataTimeModified = DataTimeModified;
        aObj.Notes = Notes;
    } // end CopyTo(...)
    //*********************************************************************//
    //  Public Methods - Static
    //*********************************************************************//
    public static boolean IsDifferent(Score aObj1, Score aObj2) {
        // Date and time are compared through their string forms. Two null Notes count as equal,
        // and CloudTimeModified is not compared.
        return !aObj1.Date.toString().equals(aObj2.Date.toString()) ||
                !aObj1.TimeSpent.toString().equals(aObj2.TimeSpent.toString()) ||
                aObj1.NumberOfWords != aObj2.NumberOfWords ||
                aObj1.TextTypeIndex != aObj2.TextTypeIndex ||
                !aObj1.UniqueID.equals(aObj2.UniqueID) ||
                aObj1.DataTimeModified != aObj2.DataTimeModified ||
                (aObj1.Notes == null ? aObj2.Notes != null : !aObj1.Notes.equals(aObj2.Notes));
    } // end IsDifferent(...)
    //*********************************************************************//
    //  Public Methods - Compatibility
    //*********************************************************************//

    public boolean FixPreviousVersions() {
        boolean bValuesChanged = false;

        // Copies Millis into DeciSeconds when the two differ and Millis is non-zero, changing the
        // TimeSpent object in place.
        if (TimeSpent.DeciSeconds != TimeSpent.Millis && TimeSpent.Millis != 0) {
            TimeSpent.DeciSeconds = TimeSpent.Millis;
            bValuesChanged = true;
        }

        // A null or empty ID is replaced by a new random one.
        if (UniqueID == null || UniqueID.isEmpty()) {
            UniqueID = UUID.randomUUID().toString();
            bValuesChanged = true;
        }

        // Any change also refreshes the modified time, and the return value tells the caller
        // whether anything changed.
        if (bValuesChanged) {
            DataTimeModified = System.currentTimeMillis() / 1000;
        }

        return bValuesChanged;
    } // end FixPreviousVersions()
} // end class Score
