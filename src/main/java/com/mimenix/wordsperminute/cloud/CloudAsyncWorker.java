/*
 * Runs one cloud task at a time on a background thread by passing it to CloudWorker.RunTask
 * together with the activity and an optional progress dialog. getInstance keeps one shared worker
 * in a static field and decides whether a new worker may be made. A finished worker is replaced. A
 * running worker is replaced when it was cancelled, or is cancelled and replaced when the user is
 * not authenticated. Otherwise the call returns null. A worker that is still pending is returned
 * as is.
 */
package com.mimenix.wordsperminute.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

public class CloudAsyncWorker extends AsyncTask {
    private static final String TAG = "CloudAsyncWorker";

    /**
     * The shared worker; getInstance is the only place it is written.
     */
    static CloudAsyncWorker myCloudAsyncWorkerInstance;
    Activity _activity;
    ProgressDialog _progressDialog;

    /**
     * Set in doInBackground, so it is null until the background thread starts; getInstance
     * compares it with the requested task so overlapping auto-syncs can be merged.
     */
    CloudManager.ECloudTask _runningTask;

    private CloudAsyncWorker(Activity a, ProgressDialog p) {
        _activity = a;
        _progressDialog = p;
    }

    // Return an instance of the CloudAsyncWorker to avoid running multiple instances of it.
    public static CloudAsyncWorker getInstance(Activity activity, CloudManager.ECloudTask task, ProgressDialog p) {
        Log.d(TAG, "A CloudAsyncWorker getInstance");
        if (myCloudAsyncWorkerInstance == null) {
            myCloudAsyncWorkerInstance = new CloudAsyncWorker(activity, p);
            Log.d(TAG, "A CloudAsyncWorker null");
        } else {
            Log.d(TAG, "myCloudAsyncWorkerInstance.getStatus()" + myCloudAsyncWorkerInstance.getStatus());
            switch (myCloudAsyncWorkerInstance.getStatus()) {
                case FINISHED:
                    myCloudAsyncWorkerInstance = new CloudAsyncWorker(activity, p);
                    break;
                case RUNNING:
                    // A cancelled worker still reporting RUNNING is dropped for a new one; a live
                    // one whose activity is not authenticated is treated as stuck in login,
                    // cancelled with interruption and replaced.
                    if (myCloudAsyncWorkerInstance.isCancelled()) {
                        myCloudAsyncWorkerInstance = new CloudAsyncWorker(activity, p);
                    } else if (!CloudManager.IsAuthed(myCloudAsyncWorkerInstance._activity)) {
                        myCloudAsyncWorkerInstance.cancel(true);
                        myCloudAsyncWorkerInstance = new CloudAsyncWorker(activity, p);
                        Log.d(TAG, "It's stuck in the login, let's cancel it.");
                    } else if(myCloudAsyncWorkerInstance._runningTask == CloudManager.ECloudTask.AutoSync && task == CloudManager.ECloudTask.AutoSync){
                        // Both the running and the requested task are AutoSync, so a later
                        // auto-sync is scheduled and no worker is returned.
                        CloudWorker.ScheduleAnotherAutoSyncing();
                        Log.d(TAG, "Scheduling Another Auto Syncing.");
                        return null;
                    } else {
                        // Any other overlap yields null, which CloudManager.DoTask reports as
                        // already syncing.
                        return null;
                    }
                    break;
            }
        }

        return myCloudAsyncWorkerInstance;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The task must come as the first execute argument; with none the worker ends without
        // calling CloudWorker.
        if (params.length < 1) {
            Log.e(TAG, "Cloud task was not given");
            return null;
        } else {
            _runningTask = (CloudManager.ECloudTask) params[0];
            Log.e(TAG, "Running task: " + _runningTask);
        }

        // The dialog may be null, since Login and AutoSync are started without one.
        CloudWorker.RunTask(_activity, _progressDialog, _runningTask);

        return null;
    }
}
