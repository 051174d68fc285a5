/*
 * Reads the change-log XML resource into a static list of releases and shows them in a
 * non-cancelable dialog with a list view and an OK button. showDialog and getLatestLogCode both
 * load through readChangeLog. That method parses only until one pass succeeds; after a failure,
 * the next call parses again. readReleaseNode turns each release element into a VersionLog from
 * its attributes, with one LogLine per recognised child. The dialog is kept in an instance field
 * so that onClick can dismiss it.
 */
package com.mimenix.wordsperminute.helpers.ChangeLog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.XmlResourceParser;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.adapters.VersionLogAdapter;
import com.mimenix.wordsperminute.helpers.MyDate;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WhatsNewDialog implements View.OnClickListener {
    //*********************************************************************//
    //  Constants and Variables
    //*********************************************************************//
    private static final String XML_RELEASE_TAG = "release";
    private static final String XML_ATTR_VERSION_NAME = "versionName";
    private static final String XML_ATTR_VERSION_CODE = "versionCode";
    private static final String XML_ATTR_DATE = "date";
    /**
     * Set only after a whole parse succeeds. While it is false, each call to readChangeLog starts
     * over.
     */
    private static boolean _wasFileRead = false;
    /**
     * Shared by all instances. After a failed parse it holds whatever releases were read before
     * the exception.
     */
    private static List<VersionLog> _changeLog;
    private Activity _dialogActivity;
    private Dialog _dialog;
    //*********************************************************************//
    //  Dialog Methods
    //*********************************************************************//
    public void showDialog(Activity dialogActivity) { // needs to be called in the UIThread
        _dialogActivity = dialogActivity;
        _dialog = new Dialog(_dialogActivity);
        _dialog.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        _dialog.setCancelable(false);
        _dialog.setContentView(R.layout.whats_new_dialog);

        RecyclerView listLogs = _dialog.findViewById(R.id.new_logs);

        // If the parse failed, the dialog is built but never shown, and no button listener is
        // attached.
        readChangeLog(_dialogActivity);
        if (!_wasFileRead) { return; }

        VersionLogAdapter logData = new VersionLogAdapter(dialogActivity, _changeLog);

        listLogs.setLayoutManager(new LinearLayoutManager(dialogActivity));
        listLogs.setItemAnimator(new DefaultItemAnimator());
        listLogs.setAdapter(logData);

        Button okButton = _dialog.findViewById(R.id.new_ok);
        okButton.setOnClickListener(this);

        _dialog.show();
    } // end showDialog()

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.new_ok) {
            _dialog.dismiss();
        }
    } // end onClick(...)
    //*********************************************************************//
    //  Public Static Methods
    //*********************************************************************//
    public static int getLatestLogCode(Activity activity) {
        // This lets the change log be read without any dialog. After a failed parse, the maximum
        // is taken over whatever releases were read.
        if (!_wasFileRead) {
            readChangeLog(activity);
        }

        // Starts at 0, so releases with a missing or non-numeric code (-1) never raise it. For
        // example, codes 3, 7, 5 give 7, and an empty list gives 0.
        int versionCode = 0;
        for (int i = 0; i < _changeLog.size(); i++) {
            int iVersionCode = _changeLog.get(i).VersionId;
            if (iVersionCode > versionCode) { versionCode = iVersionCode; }
        }
        return versionCode;
    } // end getLatestLogCode(...)
    //*********************************************************************//
    //  Private Static Methods
    //*********************************************************************//
    private static void readChangeLog(Activity activity) {
        if (_wasFileRead) { return; }

        // A fresh list on each attempt, so a retry after a failure does not append the earlier
        // releases a second time.
        _changeLog = new ArrayList<>();

        XmlResourceParser parser = activity.getResources().getXml(R.xml.change_log);

        parser.getText();

        try {
            // Walks every parser event. Here only START_TAG events named release are handled, and
            // everything inside them is read by readReleaseNode.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals(XML_RELEASE_TAG)) {
                        readReleaseNode(parser, _changeLog);
                    }
                }

                parser.next();
            }

            // Reached only if nothing threw, including require or nextTag inside readReleaseNode.
            _wasFileRead = true;
        } catch (Exception ex) {
            // Any parse error is printed and swallowed, leaving the flag false.
            ex.printStackTrace();
        } finally {
            // The resource parser is closed whether the parse succeeded or failed.
            parser.close();
        }
    } // end readChangeLog(...)

    private static void readReleaseNode(XmlPullParser parser, List<VersionLog> changeLog) throws Exception {
        if (parser == null || changeLog == null) { return; }
        // Throws unless the parser sits on a release START_TAG.
        parser.require(XmlPullParser.START_TAG, null, XML_RELEASE_TAG);

        String versionName = parser.getAttributeValue(null, XML_ATTR_VERSION_NAME);
        String sVersionCode = parser.getAttributeValue(null, XML_ATTR_VERSION_CODE);
        // -1 marks a missing or non-numeric versionCode; such a release is still added with that
        // code.
        int versionCode = -1;
        if (sVersionCode != null) {
            try {
                versionCode = Integer.parseInt(sVersionCode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String date = parser.getAttributeValue(null, XML_ATTR_DATE);
        List<LogLine> lines = new ArrayList<>();

        // Reads children until an END_TAG comes back, which is the release's own end tag once each
        // child has been consumed. Events other than START_TAG are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            LogLine.ELogType type = LogLine.ELogType.findType(parser.getName());
            if (type == null) {
                // An unknown child is skipped to its END_TAG, so the lines after it are still read.
                while (parser.next() != XmlPullParser.END_TAG) { }
                continue;
            }

            // A child followed by text becomes one LogLine. nextTag then moves to that child's
            // END_TAG, and it throws if anything other than whitespace or a tag comes first.
            if (parser.next() == XmlPullParser.TEXT) {
                String line = parser.getText();
                if (line != null) {
                    lines.add(new LogLine(type, line));
                }
                parser.nextTag();
            }
        }

        // The date attribute is passed to MyDate as read, so it is null when the attribute is
        // absent.
        MyDate releaseDate = new MyDate(date);
        changeLog.add(new VersionLog(versionCode, versionName, releaseDate, lines));
    } // end readReleaseNode(...)
} // end class WhatsNewDialog
