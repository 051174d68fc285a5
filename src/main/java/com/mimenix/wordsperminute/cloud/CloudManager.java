/*
 * Each public entry point stores the context, the activity and the requested task in static fields
 * and then reaches DoTask. DoTask checks the provider setting, the VersionManager.AllowSync flag
 * and connectivity, builds a progress dialog for Sync, Download and Upload, and then starts the
 * shared CloudAsyncWorker. Download and Upload first ask for confirmation, and only the Yes button
 * runs DoTask. AutoSync runs only when it is enabled in preferences, on Wi-Fi if that option is
 * set, and when the user is already authenticated. The path helpers read the provider from
 * preferences through the stored context, so an entry point or IsAuthed must have run before them.
 */
package com.mimenix.wordsperminute.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.helpers.GeneralHelpers;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.VersionManager;

/**
 * This class is used to perform the interaction between the selected cloud service and the app.
 */
public final class CloudManager {
    private static final String TAG = "CloudManager";
    /**
     * Overwritten by every entry point and read later by DoTask and the path helpers.
     */
    private static Context _context;
    private static Activity _activity;

    /**
     * DoTask reads this when it runs, also from a dialog click, so an entry point called before
     * the user answers changes which task the Yes button starts.
     */
    private static ECloudTask _taskToDo;

    /**
     * Also stores the context, so after only this call the path helpers have one to read
     * preferences with.
     */
    public static boolean IsAuthed(Context context) {
        _context = context;
        return CloudWorker.IsAuthed(_context);
    }

    public static void Auth(Context context, Activity activity) {
        _context = context;
        _activity = activity;

        _taskToDo = ECloudTask.Login;
        DoTask();
    }

    public static void AutoSync(Context context, Activity activity) {
        _context = context;
        _activity = activity;

        _taskToDo = ECloudTask.AutoSync;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        boolean autoEn = sharedPreferences.getBoolean(context.getString(R.string.key_auto_cloud_enable), false);
        boolean wifiOnly = sharedPreferences.getBoolean(context.getString(R.string.key_cloud_sync_only_wifi), false);

        // Example: auto-sync is on, Wi-Fi only is on and the device is on mobile data, so nothing
        // runs and no message is shown.
        if (autoEn && (!wifiOnly || GeneralHelpers.IsWifiConnected(_context)) && IsAuthed(context)) {
            DoTask();
        }
    }

    public static void Sync(Context context, Activity activity) {
        _context = context;
        _activity = activity;

        _taskToDo = ECloudTask.Sync;
        DoTask();
    }

    public static void Download(Context context, Activity activity) {
        _context = context;
        _activity = activity;

        _taskToDo = ECloudTask.Download;
        (new AlertDialog.Builder(context))
                .setMessage(_context.getString(R.string.dialog_cloud_download_warning))
                .setPositiveButton(_context.getString(R.string.Yes),
                        dialogClickListener)
                .setNegativeButton(_context.getString(R.string.No), dialogClickListener)
                .show();
    }

    public static void Upload(Context context, Activity activity) {
        _context = context;
        _activity = activity;

        _taskToDo = ECloudTask.Upload;
        (new AlertDialog.Builder(context))
                .setMessage(_context.getString(R.string.dialog_cloud_upload_warning))
                .setPositiveButton(_context.getString(R.string.Yes),
                        dialogClickListener)
                .setNegativeButton(_context.getString(R.string.No), dialogClickListener)
                .show();
    }

    /**
     * Example: with Dropbox and folder name "Ann - 12" this gives "/Ann - 12"; with Google Drive
     * it gives "/Apps/Words Per Minute/Ann - 12".
     */
    public static String GetSubjectCloudFolderPath(Subject subject) {
        return GetProviderSpecificAppFolder() + GetSubjectFolderName(subject);
    }

    /**
     * Example: a short name "Ann" and UniqueID 12 give "Ann - 12".
     */
    public static String GetSubjectFolderName(Subject subject) {
        return subject.GetShortName() + " - " + subject.UniqueID;
    }

    /**
     * Uses the folder name stored in subjectData, not one rebuilt from a Subject, and appends a
     * fixed file name from Subject; the scores and photo paths below follow the same pattern.
     */
    public static String GetSubjectCloudDataPath(CloudSyncSubjectData subjectData) {
        return GetProviderSpecificAppFolder() + subjectData.SubjectFolderName + "/" + Subject.SubjectDataCloudFile;
    }

    public static String GetSubjectCloudScoresPath(CloudSyncSubjectData subjectData) {
        return GetProviderSpecificAppFolder() + subjectData.SubjectFolderName + "/" + Subject.SubjectScoresCloudFile;
    }

    public static String GetSubjectCloudPhotoPath(CloudSyncSubjectData subjectData) {
        return GetProviderSpecificAppFolder() + subjectData.SubjectFolderName + "/" + Subject.SubjectPhotoCloudFile;
    }

    /**
     * Same mapping as GetProviderSpecificAppFolder but without the trailing slash; an unrecognised
     * provider gives "".
     */
    public static String GetProviderSpecificAppDir() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        String providerString = sharedPreferences.getString(_context.getString(R.string.key_cloud_provider), "None");

        switch (providerString) {
            case "None":
            case "Dropbox":
                return "/";
            case "Google Drive":
                return "/Apps/Words Per Minute";
            default:
                return "";
        }
    }

    /**
     * The trailing slash lets folder names be appended directly; an unrecognised provider gives
     * "", which makes the joined paths relative.
     */
    public static String GetProviderSpecificAppFolder() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        String providerString = sharedPreferences.getString(_context.getString(R.string.key_cloud_provider), "None");

        switch (providerString) {
            case "None":
            case "Dropbox":
                return "/";
            case "Google Drive":
                return "/Apps/Words Per Minute/";
            default:
                return "";
        }
    }

    private static void DoTask() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        String providerString = sharedPreferences.getString(_context.getString(R.string.key_cloud_provider), "None");

        // With no provider chosen, the request is dropped without any message.
        if (providerString.equals("None")) return;

        if (!VersionManager.AllowSync) return;

        // The offline check applies only to user-started tasks; an AutoSync goes on to the worker
        // even without internet.
        if (!GeneralHelpers.IsInternetAvailable(_context) && _taskToDo != ECloudTask.AutoSync) {
            Toast.makeText(_context, _context.getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only Sync, Download and Upload get a dialog; Login and AutoSync run with null.
        ProgressDialog progressDialog = null;
        switch (_taskToDo) {
            case Login:
                break;
            case Sync:
                progressDialog = new ProgressDialog(_activity);
                progressDialog.setTitle(_context.getString(R.string.Synchronizing));
                progressDialog.setMessage(_context.getString(R.string.progress_sync_data));
                break;
            case Download:
                progressDialog = new ProgressDialog(_activity);
                progressDialog.setTitle(_context.getString(R.string.Downloading));
                progressDialog.setMessage(_context.getString(R.string.progress_download_data));
                break;
            case Upload:
                progressDialog = new ProgressDialog(_activity);
                progressDialog.setTitle(_context.getString(R.string.Uploading));
                progressDialog.setMessage(_context.getString(R.string.progress_upload_data));
                break;
            case AutoSync:
                break;
        }

        // Returns null while another task occupies the worker; the dialog built above is then
        // discarded without being shown.
        CloudAsyncWorker cloudAsyncWorker = CloudAsyncWorker.getInstance(_activity, _taskToDo, progressDialog);

        if (cloudAsyncWorker == null) {
            // AutoSync collisions stay silent; other tasks tell the user.
            if (_taskToDo != ECloudTask.AutoSync)
                Toast.makeText(_activity, _context.getString(R.string.toast_already_syncing), Toast.LENGTH_LONG).show();
            Log.d(TAG, "We are already syncing some data. Please try again later.");
            return;
        }

        // Set up only once a worker exists, as a 0 to 100 bar; the null number format hides the
        // "x/y" count.
        if (progressDialog != null) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setProgressNumberFormat(null);
        }

        // The task goes in as params[0], which is what doInBackground reads.
        cloudAsyncWorker.execute(_taskToDo);
    }

    /**
     * Shared by the Download and Upload confirmations; only the positive button acts, and any
     * other button does nothing.
     */
    static DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    DoTask();
                    break;
            }
        }
    };

    /**
     * The task kinds passed from the entry points through DoTask to the worker.
     */
    public enum ECloudTask {
        Login,
        Download,
        Upload,
        Sync,
        AutoSync
    }
}
