/*
 * Robolectric tests of the sticker balance, the low-stickers dialog, the Shop and the Free and Pro
 * versions, driven through the real MainActivity and its fragments. Each call to AppRunner.start()
 * gives a fresh main screen that reads saved data back, so a value that is still right after a
 * second start() was stored. The tests share static state in StickersManager, VersionManager and
 * MainActivity's fragment fields. backToFree resets the discount file and the prices after every
 * test; the Pro test puts the version back to Free itself.
 */
package com.mimenix.wordsperminute;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;
import com.mimenix.wordsperminute.mainclasses.StickersManager;
import com.mimenix.wordsperminute.mainclasses.VersionManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import static com.mimenix.wordsperminute.AppRunner.click;
import static com.mimenix.wordsperminute.AppRunner.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stickers, shop, Pro version. */
@RunWith(RobolectricTestRunner.class)
public class StickersShopVersionTest {
    /**
     * Gives each test a new folder, deleted after it; the discount test writes its database file
     * here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs after every test, because the property and the price texts are static and would
     * otherwise leak into later tests.
     */
    @After
    public void backToFree() {
        System.clearProperty("firebase.database.file");
        VersionManager.ProPriceText = "";
        VersionManager.ProDiscountPriceText = "";
    }

    /**
     * The app's default preferences store, which the balance test scans for the saved balance.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads a label in the Shop's view, so the Shop must already have been opened.
     */
    private static String text(int id) {
        return ((TextView) MainActivity.ShopFragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void balanceIsKeptEncryptedAndARewardAddsStickers() {
        MainActivity activity = start();
        // A first start gives 100 stickers.
        assertEquals(100, StickersManager.NumberOfStickersAvailable);
        StickersManager.SetNumberStickers(activity, 55);
        // No key may name the balance and no value may be plain "55", so the balance is not kept
        // as readable text.
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            assertFalse(entry.getKey().contains("Stickers"));
            assertFalse("55".equals(entry.getValue()));
        }
        // Starting again reloads from storage; 55 proves the balance was saved.
        start();
        assertEquals(55, StickersManager.NumberOfStickersAvailable);

        ((MainActivity) MainActivity.Activity).onRewarded(new RewardItem() {
            public String getType() { return "Stickers"; }
            public int getAmount() { return 20; }
        });
        // The reward of type "Stickers" adds its amount: 55 + 20 = 75.
        assertEquals(75, StickersManager.NumberOfStickersAvailable);
        // A restart shows the reward was saved as well.
        start();
        assertEquals(75, StickersManager.NumberOfStickersAvailable);
    }

    @Test
    public void shortOfStickersTheDialogOffersCancelUpgradeAndFreeStickers() {
        MainActivity activity = start();
        AppRunner.addSubject("Ann", 100);
        // Five stickers with a score price of 10 (asserted below) is too few, so adding a score
        // opens the dialog.
        StickersManager.SetNumberStickers(activity, 5);
        activity = start();
        click(MainActivity.HomeFragment.getView().findViewById(R.id.fab_addScore));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Not enough stickers", ((TextView) dialog.findViewById(R.id.lowStickers_title)).getText().toString());
        assertEquals("5", ((TextView) dialog.findViewById(R.id.lowStickers_availableStickersText)).getText().toString());
        assertEquals("10", ((TextView) dialog.findViewById(R.id.lowStickers_priceText)).getText().toString());

        // No ad video loads in these tests, so asking for free stickers only shows the toast.
        click(dialog.findViewById(R.id.lowStickers_free_stickers));
        assertEquals("No video is available right now. Please try again later.", ShadowToast.getTextOfLatestToast());

        // The balance is still 5, so a second tap opens the dialog again.
        click(MainActivity.HomeFragment.getView().findViewById(R.id.fab_addScore));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.lowStickers_upgradePro));
        assertTrue(MainActivity.ShopFragment.isVisible());
        // The action that ran out of stickers is remembered while the Shop is open.
        assertEquals(StickersManager.EStickersActionType.AddingScoreFromHome, StickersManager.CurrentActionType);
    }

    @Test
    public void afterAnUpgradeFromSettingsFreeStickersStillAsksForTheVideo() throws Exception {
        StickersManager.SetNumberStickers(start(), 5);
        MainActivity activity = start();
        AppRunner.cover();
        PreferenceFragment sync = SettingsTest.open(SettingsActivity.SynchronizationPreferenceFragment.class);
        prefs().edit().putString("key_cloud_provider", "Dropbox").commit();
        // Enabling sync as Free and confirming leads to a newly started main screen that shows the
        // Shop.
        SettingsTest.tap(sync, "key_cloud_enable");
        AppRunner.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppRunner.toRunningMain(shadowOf(sync.getActivity()).getNextStartedActivity());
        assertTrue(MainActivity.ShopFragment.isVisible());

        // Leaves the Shop, then adds a subject, which costs 70, with 5 stickers, so the
        // low-stickers dialog opens again.
        activity.onBackPressed();
        SubjectsAndScoresTest.drawer(activity, R.id.nav_subjects);
        click(MainActivity.SubjectsFragment.getView().findViewById(R.id.fab_addPerson));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.lowStickers_free_stickers));
        assertEquals("No video is available right now. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopShowsBalancePricesAndTheDiscountCountdown() throws Exception {
        // Writes a discount that ends three days from now in dd/MM/yyyy form; the extra "other"
        // field must not stop it from loading.
        File database = folder.newFile("database.json");
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_MONTH, 3);
        String in3Days = new SimpleDateFormat("dd/MM/yyyy").format(expiry.getTime());
        Files.write(database.toPath(), ("{\"proVersionDiscount\":{\"available\":true,\"expirationDate\":\"" + in3Days + "\",\"other\":1}}")
                .getBytes(StandardCharsets.UTF_8));
        // Points the app's database at the file before start(), which reads it, as the available
        // flag shows.
        System.setProperty("firebase.database.file", database.getPath());

        MainActivity activity = start();
        assertTrue(VersionManager.ProVersionDiscountInfo.available);
        // The prices as the store would give them.
        VersionManager.ProPriceText = "4.99";
        VersionManager.ProDiscountPriceText = "2.99";
        SubjectsAndScoresTest.drawer(activity, R.id.nav_shop);

        // Balance 100, a score costs 10 and a subject 70.
        assertEquals("100", text(R.id.shop_availableStickersText));
        assertEquals("10", text(R.id.shop_scorePrice));
        assertEquals("70", text(R.id.shop_subjectPrice));
        assertEquals("4.99", text(R.id.shop_buyProButton));
        assertEquals("2.99", text(R.id.shop_proDiscountPrice));
        // The expiry set three days ahead reads as "3 days left".
        assertEquals("3 days left", text(R.id.shop_proDiscountTimeLeft));

        click(MainActivity.ShopFragment.getView().findViewById(R.id.shop_seeVideo));
        assertEquals("No video is available right now. Please try again later.", ShadowToast.getTextOfLatestToast());

        // Billing answers unpaid: buying leaves the Free version.
        click(MainActivity.ShopFragment.getView().findViewById(R.id.shop_buyProButton));
        // The purchase does not complete, so the version stays Free.
        assertEquals(VersionManager.EVersion.Free, VersionManager.OwnedVersion);
    }

    @Test
    public void freeShowsAdsAndAsksToUpgradeForSyncProOwnsTheShop() {
        MainActivity activity = start();
        // A first start is Free: ads shown, sync not allowed.
        assertEquals(VersionManager.EVersion.Free, VersionManager.OwnedVersion);
        assertTrue(VersionManager.ShowAds);
        assertFalse(VersionManager.AllowSync);
        assertNotNull(MainActivity.HomeFragment.getView().findViewById(R.id.adViewHome));

        VersionManager.ShowAllowSyncDialog(activity);
        AppRunner.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainActivity.ShopFragment.isVisible());

        // Pro, as a purchase would set it: no sticker limit, and the Shop shows it owned.
        VersionManager.OwnedVersion = VersionManager.EVersion.Pro;
        // With Pro, even a balance of 0 allows adding both a score and a subject.
        StickersManager.NumberOfStickersAvailable = 0;
        assertTrue(StickersManager.CanAddScore() && StickersManager.CanAddSubject());
        // Going to Home and back to the Shop rebuilds its view, so it reads the Pro state.
        SubjectsAndScoresTest.drawer(activity, R.id.nav_home);
        SubjectsAndScoresTest.drawer(activity, R.id.nav_shop);
        Button buy = MainActivity.ShopFragment.getView().findViewById(R.id.shop_buyProButton);
        assertEquals("Owned", buy.getText().toString());
        assertFalse(buy.isEnabled());
        // Puts the static version back to Free for later tests, since backToFree does not reset
        // it.
        VersionManager.OwnedVersion = VersionManager.EVersion.Free;
    }
}
