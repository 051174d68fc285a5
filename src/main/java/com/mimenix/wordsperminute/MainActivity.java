/*
 * Runs the app's main drawer screen. onCreate stores itself in the static Context and Activity
 * fields and initialises the static managers in a fixed order. It then creates the billing
 * processor, which it hands to VersionManager, and the rewarded video. It also builds one instance
 * of each screen fragment into static fields and puts Home in content_frame. Drawer choices and
 * incoming intents go through ShowFragment, which pushes screens above Home; choosing Home pops
 * the whole stack. Billing and rewarded-video callbacks land here and are passed on to
 * VersionManager, StickersManager and PrefUtils, while ReloadSubjectDataOnUi uses the fragment
 * statics set here.
 */
package com.mimenix.wordsperminute;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mimenix.wordsperminute.fragments.HomeFragment;
import com.mimenix.wordsperminute.fragments.ProgressFragment;
import com.mimenix.wordsperminute.fragments.ScoresFragment;
import com.mimenix.wordsperminute.fragments.ShopFragment;
import com.mimenix.wordsperminute.fragments.SubjectsFragment;
import com.mimenix.wordsperminute.helpers.GeneralHelpers;
import com.mimenix.wordsperminute.mainclasses.FirebaseUtils;
import com.mimenix.wordsperminute.mainclasses.PrefUtils;
import com.mimenix.wordsperminute.mainclasses.StickersManager;
import com.mimenix.wordsperminute.mainclasses.Subject;
import com.mimenix.wordsperminute.mainclasses.SubjectManager;
import com.mimenix.wordsperminute.mainclasses.VersionManager;

/**
 * The start: a drawer that switches the screens in content_frame. It sets up the static managers,
 * billing and the rewarded video, and shows the intro on the first run.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        BillingProcessor.IBillingHandler, RewardedVideoAdListener
{
    private static final String TAG = "MainActivity";
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String REWARDED_VIDEO_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Set in onCreate; the helpers read resources and preferences through them.
     */
    public static android.content.Context Context;
    public static Activity Activity;

    /**
     * One instance per screen, made in onCreate and reused for every navigation, so a screen's
     * isAdded tells whether it is on screen now; static so ReloadSubjectDataOnUi can reach them.
     */
    public static HomeFragment HomeFragment;
    public static SubjectsFragment SubjectsFragment;
    public static ScoresFragment ScoresFragment;
    public static ProgressFragment ProgressFragment;
    public static ShopFragment ShopFragment;

    /**
     * Released in onDestroy; onActivityResult offers it every activity result first.
     */
    private BillingProcessor _billingProcessor;
    private RewardedVideoAd _rewardedVideoAd;
    private DrawerLayout _drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Context = this;
        Activity = this;
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        _drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, _drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        _drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The managers are initialised in this order; VersionManager takes the billing processor
        // and so can only follow its creation.
        PrefUtils.Init(this);
        FirebaseUtils.Init(this);
        SubjectManager.Init(this);
        StickersManager.Init(this);

        _billingProcessor = new BillingProcessor(this, LICENSE_KEY, this);
        VersionManager.Init(this, _billingProcessor);

        // Loading starts at once so a video may already be ready the first time ShowRewardVideo is
        // called.
        _rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        _rewardedVideoAd.setRewardedVideoAdListener(this);
        LoadRewardedVideo();

        // The fragments must exist before ShowRequestedFragment below, which may push
        // ShopFragment.
        HomeFragment = new HomeFragment();
        SubjectsFragment = new SubjectsFragment();
        ScoresFragment = new ScoresFragment();
        ProgressFragment = new ProgressFragment();
        ShopFragment = new ShopFragment();

        // Home is the root screen; every other screen goes on the back stack above it, so Home
        // stays attached to this activity.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment).commit();

        // A launch intent that asks for the Shop pushes it above Home in this same onCreate, so
        // Back from the Shop returns to Home.
        ShowRequestedFragment(getIntent());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written before the intro starts, so the intro appears only on the first run
        // even if the user leaves it early.
        if (!prefs.getBoolean(getString(R.string.key_intro_shown), false))
        {
            prefs.edit().putBoolean(getString(R.string.key_intro_shown), true).apply();
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    /**
     * singleTask: when another activity starts MainActivity again, this running one gets the
     * intent and the activities above it close.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        ShowRequestedFragment(intent);
    }

    /**
     * VersionManager and LowOrSpendStickersDialog open the Shop from other activities this way.
     */
    private void ShowRequestedFragment(Intent intent)
    {
        // Only the value "Upgrades" is acted on; any other value or no extra at all leaves the
        // current screen as it is.
        if ("Upgrades".equals(intent.getStringExtra(getString(R.string.key_intent_fragment))))
        {
            ShowFragment(ShopFragment);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer; otherwise the default pops the back stack, so Back
        // from any pushed screen returns toward Home and Back from Home leaves the activity.
        if (_drawer.isDrawerOpen(GravityCompat.START))
        {
            _drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.nav_home)
        {
            // Popping inclusively with a null name removes every pushed entry, which leaves the
            // Home fragment from onCreate showing.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else if (id == R.id.nav_subjects)
        {
            ShowFragment(SubjectsFragment);
        }
        else if (id == R.id.nav_scores || id == R.id.nav_progress)
        {
            // Both screens show the selected subject; without one the user is sent to add one.
            if (SubjectManager.SelectedSubject == null)
            {
                ShowFragment(SubjectsFragment);
            }
            else
            {
                ShowFragment(id == R.id.nav_scores ? ScoresFragment : ProgressFragment);
            }
        }
        else if (id == R.id.nav_shop)
        {
            ShowFragment(ShopFragment);
        }
        else if (id == R.id.nav_settings)
        {
            // Settings is its own activity, so nothing is pushed onto the fragment back stack.
            startActivity(new Intent(this, SettingsActivity.class));
        }

        // The drawer closes after every choice, and returning true marks the item as selected in
        // the NavigationView.
        _drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void ShowFragment(android.app.Fragment fragment)
    {
        // Returning early for a screen that is already added avoids a second back stack entry for
        // the same fragment; tapping Shop twice leaves one entry, so a single Back returns to
        // Home.
        if (fragment.isAdded())
        {
            return;
        }
        // onNewIntent comes while this activity is still stopped, after its state was saved; it
        // comes to the front right after.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Rate, later or never; the counters behind it are in PrefUtils.
     */
    public static void ShowRateDialog(final Activity activity)
    {
        // Logged when the dialog opens, so it is recorded even if the user dismisses it without
        // pressing a button; in that case PrefUtils is not touched.
        FirebaseUtils.SawRateDialog();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Rate and Never both switch the dialog off, and Rate also opens the store page;
                // Later only asks PrefUtils to postpone it.
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        FirebaseUtils.ClickedRate();
                        PrefUtils.DisableShowRateDialog(activity);
                        GeneralHelpers.StartRatingPage(activity);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        PrefUtils.ShowRateDialogLater(activity);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        PrefUtils.DisableShowRateDialog(activity);
                        break;
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.rate_dialog_message))
                .setPositiveButton(activity.getString(R.string.Rate), listener)
                .setNeutralButton(activity.getString(R.string.Later), listener)
                .setNegativeButton(activity.getString(R.string.Never), listener)
                .show();
    }

    public void ShowRewardVideo()
    {
        // When no video is ready the user gets a toast and a new load starts, so a later press can
        // succeed.
        if (_rewardedVideoAd.isLoaded())
        {
            _rewardedVideoAd.show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.no_video_available), Toast.LENGTH_LONG).show();
            LoadRewardedVideo();
        }
    }

    private void LoadRewardedVideo()
    {
        // Each load builds a fresh AdRequest; after a video is closed, onRewardedVideoAdClosed
        // starts loading the next one.
        _rewardedVideoAd.loadAd(REWARDED_VIDEO_AD_UNIT_ID, new AdRequest.Builder().build());
    }

    /**
     * Called on the UI thread after a cloud task changed the subjects in SubjectManager.
     */
    public static void ReloadSubjectDataOnUi()
    {
        // A download may have removed the selected subject.
        Subject selected = SubjectManager.SelectedSubject;
        // If nothing is selected or the selected subject is no longer in the list, the first
        // subject becomes selected, or null when none are left; e.g. if the selected Bob
        // disappears from [Ann, Bob], Ann is selected.
        if (selected == null || SubjectManager.GetSubjectById(selected.UniqueID) == null)
        {
            SubjectManager.SetSelectedSubject(SubjectManager.Subjects.isEmpty() ? null : SubjectManager.Subjects.get(0));
        }

        // Only the screens shown now are brought up to date; the others build themselves from
        // SubjectManager when they are opened again.
        if (SubjectsFragment.isAdded())
        {
            SubjectsFragment.NotifyDataSetChanged();
        }
        if (ScoresFragment.isAdded())
        {
            ScoresFragment.NotifyDataSetChanged();
        }
        // Progress is refreshed only while some subject is selected, since that screen shows the
        // selected subject.
        if (SubjectManager.SelectedSubject != null && ProgressFragment.isAdded())
        {
            ProgressFragment.NotifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The billing processor sees the result first; only results it does not claim go to the
        // default handling.
        if (!_billingProcessor.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Released before super.onDestroy; the null check covers an activity destroyed before
        // onCreate created the processor.
        if (_billingProcessor != null)
        {
            _billingProcessor.release();
        }
        super.onDestroy();
    }

    //region Billing

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details)
    {
        // A purchase, a restore and billing start-up all end in a recheck of the owned version;
        // the product and transaction arguments are not used.
        VersionManager.UpdateOwnedVersion();
    }

    @Override
    public void onPurchaseHistoryRestored()
    {
        VersionManager.UpdateOwnedVersion();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        // Billing errors are only logged; the user is not told.
        Log.w(TAG, "Billing error " + errorCode, error);
    }

    @Override
    public void onBillingInitialized()
    {
        VersionManager.UpdateOwnedVersion();
    }

    //endregion

    //region Rewarded video

    @Override
    public void onRewarded(RewardItem reward)
    {
        // The reward's type and amount go to StickersManager, and the count of stops since the
        // last reward starts again from zero.
        StickersManager.OnReward(this, reward.getType(), reward.getAmount());
        PrefUtils.ResetNumberStopsSinceLastReward(this);
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        LoadRewardedVideo();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
        // A failed load is only logged; nothing retries it here, and the next ShowRewardVideo call
        // starts a new load.
        Log.d(TAG, "Rewarded video failed to load: " + errorCode);
    }

    //endregion
}
