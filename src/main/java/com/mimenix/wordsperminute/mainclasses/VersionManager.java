/*
 * Decides from in-app billing purchases which version the user owns, sets the ShowAds and
 * AllowSync flags from it and shows the version label in the navigation drawer header. Init must
 * be called with the main activity and a ready BillingProcessor. It sets the owned version, starts
 * listening to a Firebase Realtime Database node for the Pro discount, and starts a thread that
 * reads prices every two seconds until the Pro price text is not empty. PurchaseProVersion buys
 * the discounted or the normal Pro product, depending on that discount info. The dialog methods
 * store the calling activity in _dialogActivity, which the shared click listener uses to open the
 * shop.
 */
package com.mimenix.wordsperminute.mainclasses;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.R;
import com.mimenix.wordsperminute.helpers.DiscountInfo;
import com.mimenix.wordsperminute.helpers.GeneralHelpers;
import com.mimenix.wordsperminute.helpers.LowOrSpendStickersDialog;

public final class VersionManager {
    private static final String TAG = "VersionManager";

    private static Activity _activity;
    private static BillingProcessor _billingProcessor;
    /**
     * Only Free or Pro is ever assigned here; owning either the plus or the pro product counts as
     * Pro.
     */
    public static EVersion OwnedVersion = EVersion.Free;

    private static final String LiteVersionId = "lite_version";
    private static final String PlusVersionId = "plus_version";
    private static final String ProVersionId = "pro_version";
    private static final String ProVersionDiscountId = "pro_version_discount";

    private static boolean Pro_ShowAds = false;
    private static boolean Free_ShowAds = true;
    public static boolean ShowAds = true;
    private static boolean Free_AllowSync = false;
    private static boolean Pro_AllowSync = true;
    public static boolean AllowSync = false;

    public static String ProPriceText = "";
    public static String ProDiscountPriceText = "";

    public static DiscountInfo ProVersionDiscountInfo;

    public final static int Unlimited = -1;

    public enum EVersion {
        Free,
        Lite,
        Plus,
        Pro;
    }

    public static void Init(Activity activity, BillingProcessor billingProcessor) {
        _activity = activity;
        _billingProcessor = billingProcessor;
        UpdateOwnedVersion();

        InitDiscountListeners();

        // Start a thread to wait until get the prices
        Thread pricesThread = new Thread() {
            @Override
            public void run() {
                while (ProPriceText.equals("")) {
                    UpdatePrices();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        pricesThread.start();
    }

    public static void UpdatePrices() {
        // Any exception from the billing calls is swallowed and leaves the text that had not yet
        // been set unchanged, so the polling thread simply tries again.
        try {
            ProPriceText = GetProPriceStr();
            ProDiscountPriceText = GetProDiscountPriceStr();
        } catch (Exception ex) {

        }
    }

    public static void UpdateOwnedVersion() {
        // Needs the activity to contain the nav_view drawer with a header; the lookups run on the
        // calling thread, and only setText is posted to the UI thread.
        final NavigationView navigationView = _activity.findViewById(R.id.nav_view);
        final TextView versionText = navigationView.getHeaderView(0).findViewById(R.id.main_versionName);
        Context context = MainActivity.Context;

        if (_billingProcessor.isPurchased(ProVersionId) || _billingProcessor.isPurchased(PlusVersionId)) {
            OwnedVersion = EVersion.Pro;
        } else {
            OwnedVersion = EVersion.Free;
        }

        final String versionTextStr;
        if (OwnedVersion == EVersion.Pro) {
            ShowAds = Pro_ShowAds;
            AllowSync = Pro_AllowSync;
            versionTextStr = context.getString(R.string.Pro_Version);
            // The upgrades menu group is hidden for Pro; the Free branch leaves its visibility
            // unchanged.
            navigationView.getMenu().setGroupVisible(R.id.nav_upgrades_group, false);
        } else {
            ShowAds = Free_ShowAds;
            AllowSync = Free_AllowSync;
            versionTextStr = context.getString(R.string.Free_Version);
        }

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                versionText.setText(versionTextStr);
            }
        });
    }


    private static String GetProPriceStr() {
        // Returns an empty string when offline or when Pro is already owned, and the thread
        // started in Init keeps polling while the text is empty.
        if (!GeneralHelpers.IsInternetAvailable(_activity) || _billingProcessor.isPurchased(ProVersionId)) {
            return "";
        }
        SkuDetails proVersionDetail = _billingProcessor.getPurchaseListingDetails(ProVersionId);
        if (proVersionDetail != null) {
            return proVersionDetail.priceText;
        }
        return "";
    }

    private static String GetProDiscountPriceStr() {
        if (!GeneralHelpers.IsInternetAvailable(_activity) || _billingProcessor.isPurchased(ProVersionId)) {
            return "";
        }
        SkuDetails proVersionDetail = _billingProcessor.getPurchaseListingDetails(ProVersionDiscountId);
        if (proVersionDetail != null) {
            return proVersionDetail.priceText;
        }
        return "";
    }

    public static void PurchaseProVersion(MainActivity activity) {
        // The discount product is bought only while the info from the database says it is
        // available; a null value from the database falls back to the normal price.
        if (ProVersionDiscountInfo != null && ProVersionDiscountInfo.available) {
            // Discounted price
            _billingProcessor.purchase(activity, ProVersionDiscountId);
        } else {
            // Normal price
            _billingProcessor.purchase(activity, ProVersionId);
        }
    }


    public static void ShowAllowSyncDialog(Activity activity) {
        _dialogActivity = activity;
        // The positive button leads to the shop; the neutral button has no case in the listener's
        // switch, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.dialog_upgrade_sync))
                .setPositiveButton(activity.getString(R.string.Upgrade), dialogClickListener)
                .setNeutralButton(activity.getString(R.string.Cancel), dialogClickListener)
                .show();
    }

    private static Activity _dialogActivity;
    static DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // When the dialog came from the activity hosting HomeFragment, the shop
                    // fragment replaces the content frame with a back-stack entry; otherwise
                    // MainActivity is started with an extra naming the upgrades fragment.
                    if (_dialogActivity == MainActivity.HomeFragment.getActivity()) {
                        MainActivity.HomeFragment.getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, MainActivity.ShopFragment)
                                .addToBackStack(null).commit();
                    } else {
                        Intent intent = new Intent(_dialogActivity, MainActivity.class);
                        // The extra's key is read through _activity, which is set in Init, so Init
                        // must have run first.
                        intent.putExtra(_activity.getString(R.string.key_intent_fragment), "Upgrades");
                        _dialogActivity.startActivity(intent);
                    }
                    break;
            }
        }
    };

    private static void InitDiscountListeners() {
        // Reference to the discount info in the database
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("proVersionDiscount");

        // Set before the listener is attached, so PurchaseProVersion has an object to read before
        // the first snapshot arrives.
        ProVersionDiscountInfo = new DiscountInfo();

        // Keep the discount info updated
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue maps the node onto DiscountInfo and yields null when the node is
                // missing, which PurchaseProVersion checks for.
                ProVersionDiscountInfo = dataSnapshot.getValue(DiscountInfo.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        });
    }

    public static void ShowLowOrSpendStickersDialog(Activity activity) {
        // Stored so that a later upgrade click can use this activity.
        _dialogActivity = activity;
        LowOrSpendStickersDialog dialog = new LowOrSpendStickersDialog();
        dialog.showDialog(_dialogActivity);
    }
}
