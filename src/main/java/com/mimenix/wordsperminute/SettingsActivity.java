/*
 * Hosts the app's settings screen, built from preference headers that open three fragments:
 * general options, cloud synchronization, and info links. The sync fragment keeps its activity,
 * shared preferences and enable switch in static fields. The activity's permission callback
 * creates a fresh fragment instance and still reaches that same state, so a sync fragment must
 * have gone through onCreate first. Each cloud action is first checked against
 * VersionManager.AllowSync, then against TryAuth. Sync and download are also held back until
 * write-storage permission is granted, either at once or through onRequestPermissionsResult.
 */
package com.mimenix.wordsperminute;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mimenix.wordsperminute.cloud.CloudManager;
import com.mimenix.wordsperminute.helpers.ChangeLog.WhatsNewDialog;
import com.mimenix.wordsperminute.helpers.Constants;
import com.mimenix.wordsperminute.helpers.GeneralHelpers;
import com.mimenix.wordsperminute.mainclasses.FirebaseUtils;
import com.mimenix.wordsperminute.mainclasses.VersionManager;

import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity
{
    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Masks the size bits out of screenLayout and compares them with the XLARGE constant, so
     * xlarge screens pass and large, normal or small screens do not.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Turns on the up arrow; the home item it produces is handled in onOptionsItemSelected as
        // a back press.
        setupActionBar();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up acts like back here, returning from a fragment to the header list or leaving settings
        // from the list.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        // The default handling runs first, so the header's fragment or intent is still processed
        // before the rating page is opened for the rate header.
        super.onHeaderClick(header, position);
        if(header.id == R.id.about_rate_Header)
        {
            GeneralHelpers.StartRatingPage(this);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // The header list comes entirely from the XML resource; any fragment a header names must
        // also be accepted by isValidFragment.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return GeneralPreferenceFragment.class.getName().equals(fragmentName) || SynchronizationPreferenceFragment.class.getName().equals(fragmentName) || InfoPreferenceFragment.class.getName().equals(fragmentName);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);
        }

        /**
         * Up in this fragment starts a new SettingsActivity on the header list instead of popping
         * back.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Receives results of the storage permission requests made in TryStartingCloudTask, so the
     * request codes handled here must match those used there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Log.d(TAG, "onRequestPermissionsResult.................");

        // Only one permission is requested at a time, so the first result decides; an empty result
        // array counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // All good!
            Log.d(TAG, "requestCode................." + requestCode);
            switch(requestCode)
            {
                // A new fragment instance works here only because TryAuth reads the static _prefs,
                // _activity and _enableSyncSwitch set when the visible sync fragment was created.
                case Constants.PERMISSION_REQUEST_CLOUD_ENABLE_SYNC:
                    //user clicked Authenticate
                    new SettingsActivity.SynchronizationPreferenceFragment().TryAuth();
                    break;

                case Constants.PERMISSION_REQUEST_CLOUD_SYNC:
                    //user requested to synch
                    CloudManager.Sync(this, this);
                    break;

                case Constants.PERMISSION_REQUEST_CLOUD_DOWNLOAD:
                    //user requested to download
                    CloudManager.Download(this, this);
                    break;
            }
        }
        else
        {
            // On denial, with any request code, the sync switch is unchecked through the shared
            // static field and a dialog explains that the action needs the permission.
            Log.d(TAG, "permission denied, boo! Disable the\n................." + requestCode);
            new SettingsActivity.SynchronizationPreferenceFragment().DisableSyncSwitch();
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(MainActivity.Context.getString(R.string.dialog_Cannot_perform_action_without_permission))
                    .setCancelable(false)
                    .setPositiveButton(MainActivity.Context.getString(R.string.OK),
                            new DialogInterface.OnClickListener() {
                                // The listener has no body; pressing OK only dismisses the dialog,
                                // and setCancelable(false) makes that button the only way to close
                                // it.
                                public void onClick(final DialogInterface dialog, int which) {
                                }
                            })
                    .show();

        }
    }

    /**
     * Fragment for cloud settings: provider choice, the sync enable switch, manual sync, download
     * and upload, and auto sync. Its listeners and the activity's permission callback share state
     * through the static fields below.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SynchronizationPreferenceFragment extends PreferenceFragment
        {
            /**
             * Static so that new instances and the static login listener reach the activity of the
             * last created fragment.
             */
            private static Activity _activity;
            private static final String TAG = "SettingsActivity$SynchronizationPreferenceFragment";
            /**
             * Shared handle to the enable switch, unchecked from TryAuth, the login dialog's
             * Cancel button and the permission-denied path.
             */
            private static SwitchPreference _enableSyncSwitch;
            private static SharedPreferences _prefs;

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                addPreferencesFromResource(R.xml.pref_sync);
                setHasOptionsMenu(true);
                _activity = getActivity();

                initializePreferences();
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == android.R.id.home) {
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                    return true;
                }
                return super.onOptionsItemSelected(item);
            }

            /**
             * Wires every listener on the sync screen and sets the enable switch from the stored
             * flag, which is false when unset. All later reads go through _prefs rather than the
             * preference widgets.
             */
            private void initializePreferences()
            {

                _prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                final ListPreference providerPreference = (ListPreference) findPreference(getString(R.string.key_cloud_provider));
                _enableSyncSwitch = (SwitchPreference) findPreference(getString(R.string.key_cloud_enable));

                PreferenceScreen syncPreference = (PreferenceScreen) findPreference(getString(R.string.key_cloud_sync));
                PreferenceScreen downloadPreference = (PreferenceScreen) findPreference(getString(R.string.key_cloud_download));
                PreferenceScreen uploadPreference = (PreferenceScreen) findPreference(getString(R.string.key_cloud_upload));
                final SwitchPreference enableAutoSyncSwitch = (SwitchPreference) findPreference(getString(R.string.key_auto_cloud_enable));

                boolean enableSync = _prefs.getBoolean(getString(R.string.key_cloud_enable), false);
                _enableSyncSwitch.setChecked(enableSync);

                // The provider value is read directly from preferences by TryAuth, so this
                // listener stores it before authenticating.
                providerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        // With sync off, the change is simply accepted; returning true lets the
                        // list preference store the new value itself.
                        if(!_prefs.getBoolean(getString(R.string.key_cloud_enable), false))
                        {
                            return true;
                        }
                        String newProvider = ((String)newValue);
                        Log.d(TAG, "Changing the cloud provider to " + newProvider);
                        // Committed before TryAuth so that TryAuth reads the new provider rather
                        // than the old one.
                        _prefs.edit().putString(getString(R.string.key_cloud_provider), newProvider).commit();

                        // When "None" is chosen, or TryAuth returns false, sync is turned off in
                        // both the stored flag and the switch. For example, picking a provider
                        // with no internet shows the no-internet toast and leaves sync disabled.
                        if(!newProvider.equals("None") && TryAuth())
                        {
                            Toast.makeText(_activity, newProvider + " - " + getString(R.string.login_successful), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            _prefs.edit().putBoolean(getString(R.string.key_cloud_enable), false).commit();
                            _enableSyncSwitch.setChecked(false);
                        }
                        return true;
                    }
                });

                // Runs after the click has already flipped and stored the switch, so the value
                // read back from preferences is the state the user just chose.
                _enableSyncSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        String provider = _prefs.getString(getString(R.string.key_cloud_provider), "None");
                        boolean enableSync = _prefs.getBoolean(getString(R.string.key_cloud_enable), false);

                        // Turning sync on is refused, and the switch is unchecked again, when no
                        // provider is set or sync is not allowed; for the second case a dialog
                        // from VersionManager is shown.
                        if(enableSync && provider.equals("None"))
                        {
                            _enableSyncSwitch.setChecked(false);
                            Toast.makeText(getActivity(), getString(R.string.toast_Cannot_enable_cloud_without_provider), Toast.LENGTH_LONG).show();
                            return true;
                        }
                        else if(enableSync && !VersionManager.AllowSync)
                        {
                            _enableSyncSwitch.setChecked(false);
                            VersionManager.ShowAllowSyncDialog(_activity);
                            return true;
                        }
                        else if(!enableSync)
                        {
                            //user turned sync off.
                            _enableSyncSwitch.setChecked(false);
                        }
                        else
                        {
                            //user is enabling sync.
                            FirebaseUtils.EnabledCloudServices(provider);
                            // TryAuth runs only after storage permission is held. If permission is
                            // missing, it runs from onRequestPermissionsResult.
                            TryStartingCloudTask(Constants.PERMISSION_REQUEST_CLOUD_ENABLE_SYNC);
                        }

                        return true;
                    }
                });

                // Manual sync is checked against AllowSync and then TryAuth. When the enable flag
                // is off, TryAuth returns true without checking anything, so the sync still
                // starts, subject to the permission check.
                syncPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        if(!VersionManager.AllowSync)
                        {
                            _enableSyncSwitch.setChecked(false);
                            VersionManager.ShowAllowSyncDialog(_activity);
                            return true;
                        }

                        if (TryAuth())
                        {
                            TryStartingCloudTask(Constants.PERMISSION_REQUEST_CLOUD_SYNC);
                        }

                        return true;
                    }
                });

                // Same gating as manual sync, but the deferred task is a download, identified by
                // its own request code.
                downloadPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        if(!VersionManager.AllowSync)
                        {
                            _enableSyncSwitch.setChecked(false);
                            VersionManager.ShowAllowSyncDialog(_activity);
                            return true;
                        }

                        if (TryAuth())
                        {
                            TryStartingCloudTask(Constants.PERMISSION_REQUEST_CLOUD_DOWNLOAD);
                        }

                        return true;
                    }
                });


                // Upload goes straight to CloudManager after TryAuth, with no storage permission
                // check, unlike sync and download.
                uploadPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if(!VersionManager.AllowSync)
                        {
                            _enableSyncSwitch.setChecked(false);
                            VersionManager.ShowAllowSyncDialog(_activity);
                            return true;
                        }

                        if (TryAuth()) {
                            CloudManager.Upload(_activity, _activity);
                        }

                        return true;
                    }
                });
                // Auto sync can only stay on while the provider is logged in; otherwise the login
                // dialog is shown and the auto switch is unchecked, so the user must log in and
                // then turn it on again.
                enableAutoSyncSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if(!VersionManager.AllowSync)
                        {
                            _enableSyncSwitch.setChecked(false);
                            VersionManager.ShowAllowSyncDialog(_activity);
                            return true;
                        }

                        // The provider is read only for the dialog message; it is not validated
                        // here.
                        String provider = _prefs.getString(getString(R.string.key_cloud_provider), "None");
                        boolean enableAutoSync = _prefs.getBoolean(getString(R.string.key_auto_cloud_enable), false);

                        if (!enableAutoSync){
                            //user disabled auto sync. nothing to do
                            enableAutoSyncSwitch.setChecked(false);
                        } else {
                            if (!CloudManager.IsAuthed(_activity)) {
                                AlertDialog alertDialog = new AlertDialog.Builder(_activity)
                                        .setMessage(getString(R.string.dialog_not_logged_in_cloud1) + " " + provider + " " + getString(R.string.dialog_not_logged_in_cloud2))
                                        .setPositiveButton(getString(R.string.Login), dialogLoginRequest).setNegativeButton(getString(R.string.Cancel), dialogLoginRequest)
                                        .show();

                                enableAutoSyncSwitch.setChecked(false);

                            }
                        }

                        return true;
                    }
                });

            }

            /**
             * Static listener shared by both login dialogs. It uses _activity and _prefs as they
             * stand at click time. Login starts CloudManager.Auth; Cancel clears the stored sync
             * flag and unchecks the switch, so sync stays off until the user turns it on again.
             */
            private static DialogInterface.OnClickListener dialogLoginRequest =
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    CloudManager.Auth(_activity, _activity);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    _prefs.edit().putBoolean(_activity.getString(R.string.key_cloud_enable), false).commit();
                                    _enableSyncSwitch.setChecked(false);
                                    break;
                            }
                        }
                    };

            /**
             * Lets the activity's permission callback uncheck the switch through the static field,
             * so it fails if no sync fragment has been created yet.
             */
            public void DisableSyncSwitch()
            {
                _enableSyncSwitch.setChecked(false);
            }

            /**
             * Returns true when sync is off or the provider is ready. Otherwise it checks in
             * order: internet, whether the provider is the first entry of the provider array, then
             * whether the provider is logged in, and returns false at the first failure. The first
             * two failures also uncheck the switch; the login failure only opens the dialog,
             * leaving the switch as it was.
             */
            public boolean TryAuth()
            {
                boolean success = true;
                // nothing to check while the cloud setting is off
                if(_prefs.getBoolean(_activity.getString(R.string.key_cloud_enable), false))
                {
                    String provider = _prefs.getString(_activity.getString(R.string.key_cloud_provider), "None");
                    if(!GeneralHelpers.IsInternetAvailable(_activity))
                    {
                        Toast.makeText(_activity, _activity.getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show();

                        success = false;
                        _enableSyncSwitch.setChecked(false);
                    }
                    else if(provider.equals(_activity.getResources().getStringArray(R.array.cloudProvider)[0]))
                    {
                        Toast.makeText(_activity, _activity.getString(R.string.toast_Cannot_enable_cloud_without_provider), Toast.LENGTH_LONG).show();
                        success = false;
                        _enableSyncSwitch.setChecked(false);
                    }
                    else if (!CloudManager.IsAuthed(_activity))
                    {
                        AlertDialog alertDialog = new AlertDialog.Builder(_activity)
                                .setMessage(_activity.getString(R.string.dialog_not_logged_in_cloud1) + " " + provider + " " + _activity.getString(R.string.dialog_not_logged_in_cloud2))
                                .setPositiveButton(_activity.getString(R.string.Login), dialogLoginRequest).setNegativeButton(_activity.getString(R.string.Cancel), dialogLoginRequest)
                                .show();

                        success = false;
                    }
                }
                return success;
            }

            /**
             * The code names the task: enable sync (authenticate), sync or download. Without
             * storage permission, the task is deferred to the activity's permission callback.
             * Otherwise it runs immediately.
             */
            private void TryStartingCloudTask(int permissionRequestCode)
            {
                // Only WRITE_EXTERNAL_STORAGE is checked; when it is missing, the request code
                // carries the task to onRequestPermissionsResult and nothing runs here.
                if (ContextCompat.checkSelfPermission(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(_activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    Log.d(TAG, "requestPermissions............");
                }
                else
                {
                    //success. permission to write already granted.

                    switch(permissionRequestCode)
                    {
                        case Constants.PERMISSION_REQUEST_CLOUD_ENABLE_SYNC:
                            //user clicked Authenticate
                            TryAuth();
                            break;

                        case Constants.PERMISSION_REQUEST_CLOUD_SYNC:
                            //user requested to synch
                            CloudManager.Sync(_activity, _activity);
                            break;

                        case Constants.PERMISSION_REQUEST_CLOUD_DOWNLOAD:
                            //user requested to download
                            CloudManager.Download(_activity, _activity);
                            break;
                    }
                }
            }
        }

    /**
     * Info screen whose entries open the change log, the open-source library list and the privacy
     * policy page.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class InfoPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_info);
            setHasOptionsMenu(true);

            initializePreferences();
        }

        private void initializePreferences()
        {
            // Preference keys are resolved through MainActivity.Context rather than this
            // fragment's own context, so that field must be set before this screen is opened.
            PreferenceScreen aboutPreference = (PreferenceScreen) findPreference(MainActivity.Context.getString(R.string.key_info_about));
            PreferenceScreen logPreference = (PreferenceScreen) findPreference(MainActivity.Context.getString(R.string.key_info_log));
            PreferenceScreen ratePreference = (PreferenceScreen) findPreference(MainActivity.Context.getString(R.string.key_info_rate));
            PreferenceScreen openSourcePreference = (PreferenceScreen) findPreference(MainActivity.Context.getString(R.string.key_info_libs));
            PreferenceScreen privacyPreference = (PreferenceScreen) findPreference(MainActivity.Context.getString(R.string.key_info_privacy_policy));

            logPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // A new dialog is built on each click and shown over the hosting activity.
                    WhatsNewDialog dialog = new WhatsNewDialog();
                    dialog.showDialog(getActivity());

                    return true;
                }
            });

            openSourcePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // Starts the library screen with a light theme, a dark toolbar and a localized
                    // title; the activity comes from the fragment at click time.
                    new LibsBuilder()
                            .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                            .withActivityTitle(MainActivity.Context.getString(R.string.title_Open_Source_Libraries))
                            .start(getActivity());

                    return true;
                }
            });

            privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // Opens WebViewActivity with no extras, so the page it shows is whatever that
                    // activity loads on its own.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    startActivity(intent);

                    return true;
                }
            });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // Like the other fragments, up restarts SettingsActivity instead of returning to the
            // previous screen.
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
