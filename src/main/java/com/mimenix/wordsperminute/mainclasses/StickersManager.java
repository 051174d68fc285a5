/*
 * Tracks the sticker balance, stored encrypted in the default shared preferences under an
 * encrypted key, and spends it when scores or subjects are added. Init must run first: it builds
 * the key, opens the preferences and loads the balance into the static NumberOfStickersAvailable.
 * The Can methods read that cached balance without touching storage. Rewards reload the stored
 * value, add to it and write it back, while spending subtracts from the cached value and writes
 * the result. Spending also logs through FirebaseUtils, so its Init must have run too.
 */
package com.mimenix.wordsperminute.mainclasses;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mimenix.wordsperminute.MainActivity;
import com.mimenix.wordsperminute.helpers.AESEncryption;

@SuppressWarnings("WeakerAccess")
public final class StickersManager {
    private static final String TAG = StickersManager.class.getSimpleName();
    //*********************************************************************//
    //  Constants, Types and Variables
    //*********************************************************************//
    public enum EStickersActionType {
        None,
        AddingScoreFromHome,
        AddingScoreFromScores,
        AddingSubject
    }
    private static final String COIN_TYPE = "Coins";
    private static final String STICKER_TYPE = "Stickers";
    private static String NumberOfStickersFile = "NumberOfStickers";
    /**
     * The preference key is the encrypted form of the file name, built once in Init.
     */
    private static String _encryptedKey;
    private static SharedPreferences _prefs;
    /**
     * Cached balance. GetNumberStickers overwrites it whenever it finds a stored value.
     */
    public static int NumberOfStickersAvailable = 0;
    public static final int STARTING_NUMBER_STICKERS = 100;
    public static final int PRICE_PER_SCORE = 10;
    public static final int PRICE_PER_SUBJECT = 70;
    /**
     * Set to None by Init; nothing else in this class changes it.
     */
    public static EStickersActionType CurrentActionType;
    //*********************************************************************//
    //  Public Methods
    //*********************************************************************//
    /**
     * Initializes the stickers key, the preferences and the available stickers.
     * @param activity calling activity
     */
    public static void Init(Activity activity) {
        _encryptedKey = AESEncryption.encrypt(activity, NumberOfStickersFile);
        _prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        NumberOfStickersAvailable = GetNumberStickers(activity);
        CurrentActionType = EStickersActionType.None;
    }
    public static int GetNumberStickers(Activity activity) {
        // With no stored value the balance becomes 100, but nothing is written until
        // SetNumberStickers runs.
        String valStr = _prefs.getString(_encryptedKey, null);

        String valStrDecrypted = null;
        if (valStr != null) {
            valStrDecrypted = AESEncryption.decrypt(activity, valStr);
        }
        else {
            NumberOfStickersAvailable = STARTING_NUMBER_STICKERS;
        }

        // If decryption yields null, the cached balance is returned unchanged.
        if (valStrDecrypted != null) {
            try {
                NumberOfStickersAvailable = Integer.parseInt(valStrDecrypted);
            } catch (Exception e) {
                // A decrypted string that is not an integer resets the balance to 0.
                NumberOfStickersAvailable = 0;
            }
        }

        return NumberOfStickersAvailable;
    } // end GetNumberStickers(...)
    public static void SetNumberStickers(Activity activity, int amount) {
        String valKeyEncrypted = AESEncryption.encrypt(activity, Integer.toString(amount));
        _prefs.edit().putString(_encryptedKey, valKeyEncrypted).commit(); // use commit to force immediate write to file
    } // end SetNumberStickers(...)

    /**
     * Only coin or sticker rewards count, in any letter case. For example, 40 stored plus a reward
     * of 10 stores 50, and then the shop fragment refreshes its display.
     */
    public static void OnReward(Activity activity, String type, int amount) {
        if (type.equalsIgnoreCase(COIN_TYPE) || type.equalsIgnoreCase(STICKER_TYPE)) {
            NumberOfStickersAvailable = GetNumberStickers(activity) + amount;
            SetNumberStickers(activity, NumberOfStickersAvailable);

            MainActivity.ShopFragment.UpdateAvailableStickers();
        }
    } // end OnReward(...)

    /**
     * Pro owners always pass. Otherwise a score needs 10 stickers and a subject 70.
     */
    public static boolean CanAddScore() {
        return VersionManager.OwnedVersion == VersionManager.EVersion.Pro ||
                NumberOfStickersAvailable >= PRICE_PER_SCORE;
    } // end CanAddScore(...)
    public static boolean CanAddSubject() {
        return VersionManager.OwnedVersion == VersionManager.EVersion.Pro ||
                NumberOfStickersAvailable >= PRICE_PER_SUBJECT;
    } // end CanAddSubject(...)

    /**
     * Subtracts without checking the balance or the owned version; for example, 15 becomes 5. It
     * then stores the result and logs both the spend and the add.
     */
    public static void OnScoreAdded(Activity activity) {
        NumberOfStickersAvailable -= PRICE_PER_SCORE;
        SetNumberStickers(activity, NumberOfStickersAvailable);
        FirebaseUtils.SpentStickers("score", STICKER_TYPE, PRICE_PER_SCORE);
        FirebaseUtils.AddScore();
    }
    public static void OnSubjectAdded(Activity activity) {
        NumberOfStickersAvailable -= PRICE_PER_SUBJECT;
        SetNumberStickers(activity, NumberOfStickersAvailable);
        FirebaseUtils.SpentStickers("subject", STICKER_TYPE, PRICE_PER_SUBJECT);
        FirebaseUtils.AddSubject();
    }
} // end class StickersManager
