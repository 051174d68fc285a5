package com.mimenix.wordsperminute.cloud;

import android.os.AsyncTask;

/** Test helper: whether the app's one cloud task is still running (its end reaches the main looper). */
public final class CloudTasks {
    private CloudTasks() { }

    public static boolean running() {
        CloudAsyncWorker worker = CloudAsyncWorker.myCloudAsyncWorkerInstance;
        return worker != null && worker.getStatus() == AsyncTask.Status.RUNNING;
    }
}
