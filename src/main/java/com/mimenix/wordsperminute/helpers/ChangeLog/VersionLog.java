/*
 * Holds one release read from the change log: its version code, name, date and entry list. The
 * list reference is stored as passed, not copied.
 */
package com.mimenix.wordsperminute.helpers.ChangeLog;

import com.mimenix.wordsperminute.helpers.MyDate;

import java.util.List;

public class VersionLog {
    public int VersionId = 0;
    public String VersionName = "0.0.0";
    public MyDate Date;
    public List<LogLine> LogLines;

    public VersionLog(int versionId, String versionName, MyDate date, List<LogLine> logLines) {
        VersionId = versionId;
        VersionName = versionName;
        Date = date;
        LogLines = logLines;
    }
}
