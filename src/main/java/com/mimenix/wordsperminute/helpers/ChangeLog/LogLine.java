/*
 * Holds one change-log entry as a type plus its text. The nested enum maps XML tag names to types,
 * and maps each type to a localized label and a display color.
 */
package com.mimenix.wordsperminute.helpers.ChangeLog;

import android.content.Context;

import com.mimenix.wordsperminute.R;

public class LogLine {
    public ELogType LogType = ELogType.Info;
    public String Description = "";

    public LogLine(ELogType type, String description) {
        LogType = type;
        Description = description;
    }

    public enum ELogType {
        Info(R.string.log_line_type_info),
        Bug(R.string.log_line_type_fix),
        New(R.string.log_line_type_new),
        Change(R.string.log_line_type_change);
        private int resourceId;

        ELogType(int resourceId) { this.resourceId = resourceId; }

        /**
         * Maps the tag name of a release child to a type. Any other name, including a different
         * letter case, yields null, which the reader uses to skip that child. A null name throws,
         * since a switch on a String dereferences it.
         */
        public static ELogType findType(String aName) {
            switch (aName) {
                case "info":
                    return ELogType.Info;
                case "bugfix":
                    return ELogType.Bug;
                case "changed":
                    return ELogType.Change;
                case "new":
                    return ELogType.New;
                default:
                    return null;
            }
        }

        public String toString(Context c) {
            return c.getString(resourceId);
        }

        /**
         * Bug is grey 700, Change and Info share grey 600, and New is green 600. With only four
         * constants the default branch is not reached, but it keeps rId definitely assigned.
         */
        public int toColor(Context c) {
            int rId;
            switch (this) {
                case Bug:
                    rId = R.color.md_grey_700;
                    break;
                case Change:
                case Info:
                    rId = R.color.md_grey_600;
                    break;
                case New:
                    rId = R.color.md_green_600;
                    break;
                default:
                    rId = R.color.md_transparent;
            }
            return c.getResources().getColor(rId);
        }
    }
}
