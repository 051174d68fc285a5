/*
 * Static wrappers that send named analytics events through one shared FirebaseAnalytics instance.
 * Init must run first, because every other method calls logEvent on the static field and throws a
 * NullPointerException while it is null. Most events send an empty bundle. The sticker events add
 * a location, or an item, currency and value, and the cloud event adds its source.
 */
package com.mimenix.wordsperminute.mainclasses;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseUtils {
    //*********************************************************************//
    //  Constants and Variables
    //*********************************************************************//
    private static FirebaseAnalytics _firebaseAnalytics;
    // Firebase Keys
    private static final String FIREBASE_ADD_SUBJECT = "add_subject";
    /**
     * Custom event names. Analytics groups events by these exact strings, so changing one logs
     * under a new name.
     */
    private static final String FIREBASE_ADD_SCORE = "add_score";
    private static final String FIREBASE_START_CHRONO = "start_chrono";
    private static final String FIREBASE_STOP_CHRONO = "stop_chrono";
    private static final String FIREBASE_GET_STICKERS = "get_stickers";
    private static final String FIREBASE_SAW_RATE_DIALOG = "saw_rate_dialog";
    private static final String FIREBASE_CLICKED_RATE = "clicked_rate";
    private static final String FIREBASE_ENABLED_CLOUD_SERVICES = "enabled_cloud";
    //*********************************************************************//
    //  Public Static Methods
    //*********************************************************************//
    public static void Init(Activity activity) {
        _firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public static void AddSubject() {
        Bundle bundle = new Bundle();
        _firebaseAnalytics.logEvent(FIREBASE_ADD_SUBJECT, bundle);
    }

    public static void AddScore() {
        Bundle bundle = new Bundle();
        _firebaseAnalytics.logEvent(FIREBASE_ADD_SCORE, bundle);
    }

    public static void StartChrono() {
        Bundle bundle = new Bundle();
        _firebaseAnalytics.logEvent(FIREBASE_START_CHRONO, bundle);
    }
    public static void StopChrono() {
        Bundle bundle = new Bundle();
        _firebaseAnalytics.logEvent(FIREBASE_STOP_CHRONO, bundle);
    }

    /**
     * Both GetStickers methods log the same event name and differ only in the location parameter,
     * fragment or dialog.
     */
    public static void GetStickers_Fragment() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.LOCATION,  "fragment");
        _firebaseAnalytics.logEvent(FIREBASE_GET_STICKERS, bundle);
    }
    public static void GetStickers_Dialog() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.LOCATION,  "dialog");
        _firebaseAnalytics.logEvent(FIREBASE_GET_STICKERS, bundle);
    }

    /**
     * Uses the library's standard spend-virtual-currency event rather than a custom name. For
     * example, a score purchase from StickersManager logs item score, currency Stickers and value
     * 10.
     */
    public static void SpentStickers(String itemName, String currencyName, int valueSpent) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, currencyName);
        bundle.putInt(FirebaseAnalytics.Param.VALUE, valueSpent);
        _firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
    }

    public static void SawRateDialog() {
        Bundle bundle = new Bundle();
        _firebaseAnalytics.logEvent(FIREBASE_SAW_RATE_DIALOG, bundle);
    }
    public static void ClickedRate() {
        Bundle bundle = new Bundle();
        _firebaseAnalytics.logEvent(FIREBASE_CLICKED_RATE, bundle);
    }

    /**
     * The source string is passed through unchanged, so the callers decide its values.
     */
    public static void EnabledCloudServices(String source) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SOURCE, source);
        _firebaseAnalytics.logEvent(FIREBASE_ENABLED_CLOUD_SERVICES, bundle);
    }
}
