/*
 * Runs the cloud jobs that keep the subjects held by SubjectManager in step with a Dropbox or
 * Google Drive folder through the CloudRail CloudStorage API. RunTask reads the selected provider
 * from shared preferences, logs in, makes sure the app folder path exists, and then dispatches the
 * task. Sync, download-overwrite and upload-overwrite all end in SyncSubjects; the overwrite tasks
 * first wipe one side. SyncSubjects merges the deleted-subject ids, compares the data and photo
 * timestamps of each cloud subject folder with the local copy to download, upload or merge, and
 * then uploads or removes local subjects not seen in the cloud. The provider's session string is
 * saved to preferences after login and again after a successful task.
 */
package com.mimenix.wordsperminute.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.Toast;

import com.cloudrail.si.exceptions.ParseException;
import com.cloudrail.si.interfaces.CloudStorage;
import com.cloudrail.si.services.Dropbox;
import com.cloudrail.si.services.GoogleDrive;
import com.cloudrail.si.types.CloudMetaData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.helpers.ImageHelpers;
import com.mimenix.wordsperminute.mainclasses.Score;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Holds only static members, and the auto-sync flag is the one piece of state shared between
 * calls.
 */
public final class CloudWorker {
    private static final String TAG = "CloudWorker";
    /**
     * Read and written without a lock, volatile so that the AutoSync loop sees it.
     * ScheduleAnotherAutoSyncing sets it, and the AutoSync loop clears it before each pass.
     */
    private static volatile boolean _hasAnotherAutoSyncScheduled = false;

    /**
     * Runs one task on the calling thread and routes dialog showing and toasts through the
     * activity's UI thread. It returns false only when GetAuthedCloudStorage gives null, which
     * happens when no known provider is selected. An exception thrown during the task is caught,
     * shown as a problem toast, and the method still returns true.
     */
    public static boolean RunTask(final Activity activity, final ProgressDialog progressDialog, CloudManager.ECloudTask cloudTask) {
        Context context = activity.getBaseContext();
        String toastText;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String cloudProviderKey = context.getString(R.string.key_cloud_provider);
        // The "None" default matches neither case in GetCloudStorageFromSelectedProvider, so an
        // unset preference ends in the early false return.
        final String selectedCloudProvider = preferences.getString(cloudProviderKey, "None");

        Log.d(TAG, selectedCloudProvider + ": doing task: " + cloudTask);

        // Login and folder creation happen here, before the progress dialog is shown.
        CloudStorage cloudStorage = GetAuthedCloudStorage(context, preferences);
        if (cloudStorage == null)
            return false;

        if (progressDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any exception from show() is swallowed so that a dialog failure does not
                    // stop the task.
                    try {
                        progressDialog.show();
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        try {
            int numberAutoSync = 0;
            switch (cloudTask) {
                case AutoSync:
                    // Setting the flag before the loop guarantees at least one pass. A
                    // ScheduleAnotherAutoSyncing call made during a pass sets the flag again and
                    // causes exactly one more pass, and several calls during the same pass
                    // collapse into that one extra pass.
                    _hasAnotherAutoSyncScheduled = true;
                    while (_hasAnotherAutoSyncScheduled) {
                        _hasAnotherAutoSyncScheduled = false;
                        SyncSubjects(context, cloudStorage, progressDialog);
                        Log.d(TAG, "Auto syncing........ #" + ++numberAutoSync);
                    }
                case Sync:
                    SyncSubjects(context, cloudStorage, progressDialog);
                    break;
                case Download:
                    DownloadAndOverwriteSubjects(context, cloudStorage, progressDialog);
                    break;
                case Upload:
                    UploadAndOverwriteSubjects(context, cloudStorage, progressDialog);
                    break;
            }

            // Reached only when the task finished without an exception, after
            // DownloadAndSyncDeletedSubjects has uploaded the deleted ids. On failure the ids are
            // kept for the next run.
            SubjectManager.ClearDeletedSubjects();

            if (progressDialog != null)
                progressDialog.setProgress(100);

            // Saves whatever session string the storage object holds after the task, as well as
            // the one saved right after login.
            SaveCloudStorageState(cloudStorage, context, preferences);

            if (progressDialog != null)
                progressDialog.dismiss();

            toastText = "";
            switch (cloudTask) {
                case AutoSync:
                case Sync:
                    toastText = activity.getString(R.string.toast_sync_completed);
                    break;
                case Download:
                    toastText = activity.getString(R.string.toast_download_completed);
                    break;
                case Upload:
                    toastText = activity.getString(R.string.toast_upload_completed);
                    break;
            }

            Log.d(TAG, toastText);

            // toastText stays empty only if cloudTask matches none of the cases, and then neither
            // the toast nor the UI reload happens.
            if (!toastText.isEmpty()) {
                final String toastTextFinal = toastText;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, toastTextFinal, Toast.LENGTH_SHORT).show();
                        // The subject reload is posted together with the success toast, so the UI
                        // is refreshed only after a task that completed.
                        MainActivity.ReloadSubjectDataOnUi();
                    }
                });
            }
        } catch (Exception e) {
            // Mirrors the success switch with the problem strings. ClearDeletedSubjects and the
            // session save are skipped on this path, but the dialog is still dismissed.
            toastText = "";
            switch (cloudTask) {
                case AutoSync:
                case Sync:
                    toastText = activity.getString(R.string.toast_sync_problem);
                    break;
                case Download:
                    toastText = activity.getString(R.string.toast_download_problem);
                    break;
                case Upload:
                    toastText = activity.getString(R.string.toast_upload_problem);
                    break;
            }

            Log.e(TAG, toastText + " Exception: " + e);
            if (!toastText.isEmpty()) {
                final String toastTextFinal = toastText;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, toastTextFinal, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        // True only means that a provider was available, not that the task succeeded.
        return true;
    }

    /**
     * Builds a fresh storage object for the selected provider and checks it. The result is false
     * when no known provider is selected.
     */
    public static boolean IsAuthed(Context context) {
        return IsAuthed(context, GetCloudStorageFromSelectedProvider(context));
    }

    /**
     * Counts as authed when the saved session string of the selected provider loads into
     * cloudStorage without a ParseException. As a side effect, the passed object holds that
     * session afterwards.
     */
    public static boolean IsAuthed(Context context, CloudStorage cloudStorage) {
        if (cloudStorage == null)
            return false;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String cloudProviderKey = context.getString(R.string.key_cloud_provider);
        String selectedCloudProvider = pref.getString(cloudProviderKey, "None");
        String cloudState = pref.getString(GetCloudStateKey(selectedCloudProvider), "");

        boolean isAuthed = false;

        try {
            cloudStorage.loadAsString(cloudState);
            isAuthed = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isAuthed;
    }

    /**
     * Only sets the volatile flag. If no AutoSync loop is running, the next AutoSync sets the flag
     * to true on start anyway, so the call then adds no extra pass.
     */
    public static void ScheduleAnotherAutoSyncing() {
        _hasAnotherAutoSyncScheduled = true;
    }

    private static CloudStorage GetCloudStorageFromSelectedProvider(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String cloudProviderKey = context.getString(R.string.key_cloud_provider);
        String selectedCloudProvider = pref.getString(cloudProviderKey, "None");
        String cloudState = pref.getString(GetCloudStateKey(selectedCloudProvider), "");

        CloudStorage cloudStorage = null;
        // Provider names are compared exactly, so any other value leaves cloudStorage null.
        switch (selectedCloudProvider) {
            case "Dropbox":
                cloudStorage = GetDropbox(context, cloudState);
                break;
            case "Google Drive":
                cloudStorage = GetGoogleDrive(context, cloudState);
                break;
        }

        return cloudStorage;
    }

    private static CloudStorage GetDropbox(Context context, String cloudState) {
        // The storage object starts from the saved session string, so a stored login can be reused
        // without a new sign-in.
        Dropbox cloudStorage = new Dropbox(
                context,
                "YOUR_DROPBOX_APP_KEY",
                "YOUR_DROPBOX_APP_SECRET",
                "https://auth.cloudrail.com/com.mimenix.wordsperminute",
                cloudState);
        // Advanced authentication is switched on before any login call, for both providers alike.
        cloudStorage.useAdvancedAuthentication();

        return cloudStorage;
    }

    private static CloudStorage GetGoogleDrive(Context context, String cloudState) {
        GoogleDrive cloudStorage = new GoogleDrive(
                context,
                "YOUR_GOOGLE_CLIENT_ID",
                "",
                "com.mimenix.wordsperminute:/oauth2redirect",
                cloudState);
        cloudStorage.useAdvancedAuthentication();

        return cloudStorage;
    }

    private static String GetCloudStateKey(String selectedCloudProvider) {
        // For example, "Dropbox" gives "DropboxState", so each provider keeps its own saved
        // session.
        return selectedCloudProvider + "State";
    }

    private static CloudStorage GetAuthedCloudStorage(Context context, SharedPreferences preferences) {
        CloudStorage cloudStorage = GetCloudStorageFromSelectedProvider(context);
        if (cloudStorage == null)
            return null;

        // Both branches call login(); the check only changes the log text. The check also loads
        // the saved session into cloudStorage before login runs.
        if (!IsAuthed(context, cloudStorage)) {
            Log.d(TAG, "Cloud Login attempt.");
            cloudStorage.login();
            Log.d(TAG, "Cloud Login correct.");
        } else {
            cloudStorage.login();
            Log.d(TAG, "Cloud authentification correct.");
        }

        // Check for the required folders existence
        String cloudRootAppFolder = CloudManager.GetProviderSpecificAppFolder();
        // A path such as "/a/b" splits into "", "a" and "b". Empty parts are skipped, so "/a" and
        // then "/a/b" are checked and created in order, parents before children. Doubled slashes
        // are ignored the same way.
        String[] splitPath = cloudRootAppFolder.split("/");

        String path = "";
        for (int i = 0; i < splitPath.length; i++) {
            if (splitPath[i].equals(""))
                continue;

            path += "/" + splitPath[i];
            Log.d(TAG, "path: " + path);

            if (!cloudStorage.exists(path)) {
                cloudStorage.createFolder(path);
            }
        }

        // The session is persisted right after login and folder setup, so it is kept even if the
        // task that follows fails.
        SaveCloudStorageState(cloudStorage, context, preferences);
        return cloudStorage;
    }

    /**
     * Every local subject is first marked NotSynced, and each cloud subject folder matched to a
     * local one is marked Synced. The subjects still NotSynced at the end are the local ones with
     * no usable cloud folder, and the last loop handles them.
     */
    private static void SyncSubjects(Context context, CloudStorage cloudStorage, ProgressDialog progressDialog) {
        // Subjects deleted on other devices are removed here first, and ours are sent to them.
        DownloadAndSyncDeletedSubjects(cloudStorage);

        // Sync subjects
        String cloudSubjectsPath = CloudManager.GetProviderSpecificAppDir();
        List<CloudMetaData> cloudDirectories = cloudStorage.getChildren(cloudSubjectsPath);
        List<CloudSyncSubjectData> cloudSubjectInfo = new ArrayList<>();

        // Only folder entries are considered, and a folder name that Subject.ParseCloudData cannot
        // read is logged and skipped.
        for (CloudMetaData cloudFile : cloudDirectories) {
            if (cloudFile.getFolder()) {
                CloudSyncSubjectData cloudSyncSubjectData = Subject.ParseCloudData(cloudFile.getName());

                if (cloudSyncSubjectData == null) {
                    Log.e(TAG, "Found corrupted Subject folder: " + cloudFile.getName());
                    continue;
                }

                cloudSubjectInfo.add(cloudSyncSubjectData);

                Log.d(TAG, "Cloud File - Name: " + cloudFile.getName() + " | Path: " + cloudFile.getPath() + " | Folder: " + cloudFile.getFolder() + " ID: " + cloudSyncSubjectData.SubjectId);
            }
        }

        // Progress takes one step per cloud subject, one more when a local match is synced or
        // deleted, and one per leftover local subject. Example: 3 local and 2 cloud subjects that
        // both match give a maximum of 5, steps at 20, 40, 60 and 80, and 100 for the unmatched
        // local subject.
        int maxProgress = SubjectManager.Subjects.size() + cloudSubjectInfo.size();
        int progress = 0;

        for (Subject subject : SubjectManager.Subjects) {
            subject.SetSyncState(Subject.ESyncState.NotSynced);
        }

        for (int i = 0; i < cloudSubjectInfo.size(); i++) {
            CloudSyncSubjectData cloudSubjectData = cloudSubjectInfo.get(i);
            String subjectId = cloudSubjectData.SubjectId;
            final String cloudSubjectFolder = CloudManager.GetProviderSpecificAppFolder() + cloudSubjectData.SubjectFolderName;

            // Null on a download or parse failure. The subject is then skipped, its local copy
            // stays NotSynced, and the final loop handles that copy.
            Subject cloudSubject = DownloadSubjectData(cloudStorage, cloudSubjectData);
            if (cloudSubject == null) {
                Log.e(TAG, "Could not download/cast subject " + subjectId + ".");
                continue;
            }

            long cloudSubjectDataModification = cloudSubject.DataTimeModified;
            long cloudSubjectPhotoModification = cloudSubject.PhotoTimeModified;

            long subjectDataModification;
            long subjectPhotoModification;

            Subject localSubject = SubjectManager.GetSubjectById(subjectId);

            if (progressDialog != null)
                progressDialog.setProgress((int) ((++progress * 100.0) / maxProgress));

            // A subject in the merged deleted set is removed locally and its cloud folder is
            // deleted. The extra progress step is taken only when a local copy existed, which
            // keeps the count equal to maxProgress.
            if (SubjectManager.WasSubjectedDeleted(subjectId)) {
                Log.d(TAG, "Deleting File: " + cloudSubjectFolder);

                SubjectManager.Remove(localSubject);
                cloudStorage.delete(cloudSubjectFolder);

                if (progressDialog != null && localSubject != null) {
                    progressDialog.setProgress((int) ((++progress * 100.0) / maxProgress));
                }

                continue;
            }

            // This subject is not on local storage, let's create it then
            if (localSubject == null) {
                // A subject that exists only in the cloud gets its photo fetched first. Its scores
                // are downloaded separately if the data file carried none, and then the cloud copy
                // itself is added to SubjectManager.
                DownloadSubjectPhoto(context, cloudStorage, cloudSubject, cloudSubjectData);

                if (cloudSubject.Scores == null || cloudSubject.Scores.isEmpty())
                    cloudSubject.Scores = DownloadSubjectScores(cloudStorage, cloudSubjectData);

                cloudSubject.UpdateCloudDateModified();
                SubjectManager.Add(cloudSubject);

                Log.d(TAG, "This subject is not on local storage, let's create it then - " + subjectId + ".");

                continue;
            }

            // Let's check the modification of the subject photo
            subjectDataModification = localSubject.DataTimeModified;
            subjectPhotoModification = localSubject.PhotoTimeModified;
            // The photo timestamps decide the direction. For example, cloud 200 and local 150
            // downloads into the local subject, the reverse uploads, and equal stamps do nothing.
            if (cloudSubjectPhotoModification > subjectPhotoModification) {
                // The cloud subject photo is newer, let's overide the local file
                Log.d(TAG, "The cloud subject photo is newer, let's overide the local file - " + subjectId + ".");
                DownloadSubjectPhoto(context, cloudStorage, localSubject, cloudSubjectData);
            } else if (cloudSubjectPhotoModification < subjectPhotoModification) {
                // The cloud subject photo is older, let's overide the cloud file
                Log.d(TAG, "The cloud subject photo is older, let's overide the cloud file - " + subjectId + ".");
                UploadSubjectPhoto(context, cloudStorage, localSubject, CloudManager.GetSubjectCloudPhotoPath(cloudSubjectData));
            } else {
                Log.d(TAG, "There are no changes on the subject photo - " + subjectId + ".");
            }

            // Let's now check the modification of the subject data file
            if (cloudSubjectDataModification != subjectDataModification) {
                // The cloud subject is different from the local one, let's merge it
                Log.d(TAG, "The cloud subject is different from the local one, let's merge with the local file - " + subjectId + ".");

                if (cloudSubject.Scores == null || cloudSubject.Scores.isEmpty())
                    cloudSubject.Scores = DownloadSubjectScores(cloudStorage, cloudSubjectData);

                localSubject.MergeWith(cloudSubject);
                localSubject.UpdateCloudDateModified();
                localSubject.Save(context);
                UploadSubject(cloudStorage, localSubject, cloudSubjectData.SubjectFolderName);
            } else {
                Log.d(TAG, "There are no changes on the subject data - " + subjectId + ".");
            }

            localSubject.SetSyncState(Subject.ESyncState.Synced);

            if (progressDialog != null)
                progressDialog.setProgress((int) ((++progress * 100.0) / maxProgress));
        }

        // Upload not synced subjects. Iterate over a copy, Remove changes the Subjects list
        for (Subject subject : new ArrayList<>(SubjectManager.Subjects)) {
            if (subject.GetSyncState() == Subject.ESyncState.NotSynced) {
                // A zero cloud stamp is read as never uploaded: the folder is created, the stamp
                // is set and saved, and then the data and photo are uploaded. A non-zero stamp
                // with no matching cloud folder is read as a deletion on another device, and the
                // local subject is removed.
                if (subject.CloudTimeModified == 0) {
                    // This subject wasn't on the cloud yet, let's upload it
                    Log.d(TAG, "This subject wasn't on the cloud yet, let's upload it - " + subject.Name + ".");
                    String cloudSubjectFolder = CloudManager.GetSubjectCloudFolderPath(subject);
                    String cloudSubjectPhotoPath = cloudSubjectFolder + "/" + Subject.SubjectPhotoCloudFile;

                    cloudStorage.createFolder(cloudSubjectFolder);

                    subject.UpdateCloudDateModified();
                    subject.Save(context);

                    UploadSubject(cloudStorage, subject, CloudManager.GetSubjectFolderName(subject));
                    UploadSubjectPhoto(context, cloudStorage, subject, cloudSubjectPhotoPath);
                } else {
                    Log.d(TAG, "This subject was already sent to the cloud but it's no longer there. It was deleted in another device, let's delete it it - " + subject.Name + ".");
                    SubjectManager.Remove(subject);
                }

                if (progressDialog != null)
                    progressDialog.setProgress((int) ((++progress * 100.0) / maxProgress));
            }

            // Runs for every subject in the copy, whatever its sync state, including one that was
            // just removed.
            subject.ClearDeletedScores(context);
        }
    }

    private static void DownloadAndOverwriteSubjects(Context context, CloudStorage cloudStorage, ProgressDialog progressDialog) {
        // Delete all Score and Subject data
        SubjectManager.DeleteAllData();

        // Then sync again
        SyncSubjects(context, cloudStorage, progressDialog);
    }

    private static void UploadAndOverwriteSubjects(Context context, CloudStorage cloudStorage, ProgressDialog progressDialog) {
        // Delete all Score and Subject data from cloud
        String cloudSubjectsDir = CloudManager.GetProviderSpecificAppDir();
        // Every child of the subjects directory is deleted, so the sync that follows sees no cloud
        // folders.
        List<CloudMetaData> cloudDirectories = cloudStorage.getChildren(cloudSubjectsDir);

        for (CloudMetaData cloudFile : cloudDirectories) {
            cloudStorage.delete(cloudFile.getPath());
        }

        // Then sync so local data remains
        SyncSubjects(context, cloudStorage, progressDialog);
    }

    private static void SaveCloudStorageState(CloudStorage cloudStorage, Context context, SharedPreferences preferences) {
        String cloudState = cloudStorage.saveAsString(); // Keep cloud state on disk
        SharedPreferences.Editor editor = preferences.edit();
        String cloudProviderKey = context.getString(R.string.key_cloud_provider);
        String selectedCloudProvider = preferences.getString(cloudProviderKey, "None");

        editor.putString(GetCloudStateKey(selectedCloudProvider), cloudState);
        // commit() writes synchronously, so the session is on disk before the caller continues.
        editor.commit();
    }

    /**
     * Writes the subject as two JSON files, data and scores, into its folder and overwrites
     * existing ones. An IOException is only printed, so the caller cannot tell that the upload
     * failed.
     */
    private static void UploadSubject(CloudStorage cloudStorage, Subject subject, String subjectFolder) {
        String subjectGsonData = subject.DataToGson();
        String subjectGsonScores = subject.ScoresToGson();

        String cloudSubjectFolder = CloudManager.GetProviderSpecificAppFolder() + subjectFolder;
        String cloudSubjectDataPath = cloudSubjectFolder + "/" + Subject.SubjectDataCloudFile;
        String cloudSubjectScoresPath = cloudSubjectFolder + "/" + Subject.SubjectScoresCloudFile;

        Log.d(TAG, "Uploading subject " + subject.Name + ". Number scores: " + subject.Scores.size());

        try {
            // The size is in bytes: a name such as "Zoë" takes more bytes than characters.
            InputStream inStream = IOUtils.toInputStream(subjectGsonData, "UTF-8");
            cloudStorage.upload(cloudSubjectDataPath, inStream, subjectGsonData.getBytes("UTF-8").length, true);
            inStream.close();

            inStream = IOUtils.toInputStream(subjectGsonScores, "UTF-8");
            cloudStorage.upload(cloudSubjectScoresPath, inStream, subjectGsonScores.getBytes("UTF-8").length, true);
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void UploadSubjectPhoto(Context context, CloudStorage cloudStorage, Subject subject, String photoPath) {
        // Get Bitmap from photo
        Bitmap bitmap;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap = subject.GetBitmap(context);

        if (bitmap != null) {
            // The photo is always re-encoded as JPEG at quality 100. When GetBitmap gives null,
            // nothing is uploaded and no error is reported.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteImage = byteArrayOutputStream.toByteArray();

            InputStream inStream = new ByteArrayInputStream(byteImage);
            try {
                cloudStorage.upload(photoPath, inStream, byteImage.length, true);
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the download or the read throws an IOException. The caller treats null as
     * a subject it cannot use.
     */
    private static Subject DownloadSubjectData(CloudStorage cloudStorage, CloudSyncSubjectData cloudSubjectData) {
        Subject cloudSubject = null;
        String cloudSubjectDataPath = CloudManager.GetSubjectCloudDataPath(cloudSubjectData);
        InputStream cloudInStream = null;

        try {
            Log.d(TAG, "Downloading File: " + cloudSubjectDataPath);
            cloudInStream = cloudStorage.download(cloudSubjectDataPath);
            String cloudSubjectString = IOUtils.toString(cloudInStream, "UTF-8");

            Type subjectType = new TypeToken<Subject>() {
            }.getType();
            cloudSubject = new Gson().fromJson(cloudSubjectString, subjectType);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cloudInStream);
        }

        return cloudSubject;
    }

    private static List<Score> DownloadSubjectScores(CloudStorage cloudStorage, CloudSyncSubjectData cloudSubjectData) {
        List<Score> scores = null;
        String cloudSubjectScoresPath = CloudManager.GetSubjectCloudScoresPath(cloudSubjectData);
        InputStream cloudInStream = null;

        try {
            // A missing scores file gives an empty list rather than null. An IOException gives
            // null, and callers assign that result straight to Scores.
            if (!cloudStorage.exists(cloudSubjectScoresPath))
                return new ArrayList<>();

            Log.d(TAG, "Downloading File: " + cloudSubjectScoresPath);
            cloudInStream = cloudStorage.download(cloudSubjectScoresPath);
            String cloudSubjectString = IOUtils.toString(cloudInStream, "UTF-8");

            Type listType = new TypeToken<List<Score>>() {
            }.getType();
            scores = new Gson().fromJson(cloudSubjectString, listType);
        } catch (IOException e) {
            scores = null;
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(cloudInStream);
        }

        return scores;
    }


    private static void DownloadSubjectPhoto(Context context, CloudStorage cloudStorage, Subject subject, CloudSyncSubjectData cloudSubjectData) {
        String cloudSubjectPhotoPath = CloudManager.GetSubjectCloudPhotoPath(cloudSubjectData);

        boolean photoObtained = false;

        // The photo is fetched only when WRITE_EXTERNAL_STORAGE is granted. The decoded bitmap is
        // stored through ImageHelpers under a name taken from the subject's photo stamp, and that
        // stamp is passed through unchanged.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Bitmap imageBitmap = null;

            if (cloudStorage.exists(cloudSubjectPhotoPath)) {
                try {
                    Log.d(TAG, "Downloading File: " + cloudSubjectPhotoPath);
                    InputStream cloudImageStream = cloudStorage.download(cloudSubjectPhotoPath);
                    imageBitmap = BitmapFactory.decodeStream(cloudImageStream);

                    cloudImageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (imageBitmap != null) {
                    subject.SetPhotoUri(ImageHelpers.CreateUriFromBitmap(context, imageBitmap, Long.toString(subject.PhotoTimeModified)), subject.PhotoTimeModified);
                    photoObtained = true;
                }
            }
        } else {
            Log.d(TAG, "Cannot save the user images because there's no permission WRITE_EXTERNAL_STORAGE");
        }

        // Every path that fails, whether from no permission, no file, a read error or an
        // undecodable image, ends only in this log line.
        if (!photoObtained)
            Log.e(TAG, "A problem occured while downloading the photo from the subject - " + subject.UniqueID + ".");
    }

    /**
     * Merges the cloud set of deleted ids into the local one and then uploads the combined set, so
     * deletions made on each device reach the others. If the download fails, the local set is
     * still uploaded.
     */
    private static void DownloadAndSyncDeletedSubjects(CloudStorage cloudStorage) {
        String cloudDeletedPath = CloudManager.GetProviderSpecificAppFolder() + SubjectManager.DeletedSubjectsCloudFileName;

        if (cloudStorage.exists(cloudDeletedPath)) {
            Log.d(TAG, "Downloading File: " + cloudDeletedPath);

            Set<String> cloudDeletedSubjects = null;
            InputStream cloudInStream = null;
            try {
                cloudInStream = cloudStorage.download(cloudDeletedPath);
                String cloudJsonString = IOUtils.toString(cloudInStream, "UTF-8");

                Type listType = new TypeToken<Set<String>>() {
                }.getType();
                cloudDeletedSubjects = new Gson().fromJson(cloudJsonString, listType);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(cloudInStream);
            }

            if (cloudDeletedSubjects != null)
                SubjectManager.MergeWithDeletedSubjects(cloudDeletedSubjects);
        }

        String cloudJsonString = new Gson().toJson(SubjectManager.DeletedSubjects);
        try {
            InputStream inStream = IOUtils.toInputStream(cloudJsonString, "UTF-8");
            cloudStorage.upload(cloudDeletedPath, inStream, cloudJsonString.length(), true);
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
