/*
 * Static helpers used across the app. They check connectivity from ConnectivityManager's active
 * network, open the app's store page with a web page as fallback, and convert and name dates.
 */
package com.mimenix.wordsperminute.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public final class GeneralHelpers {

    public static boolean IsInternetAvailable(Context context) {
        NetworkInfo networkInfo = GetActiveNetworkInfo(context);
        // A null NetworkInfo, meaning no active network or no ConnectivityManager, counts as no
        // internet.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean IsWifiConnected(Context context) {
        NetworkInfo networkInfo = GetActiveNetworkInfo(context);
        // True only for a connected Wi-Fi network; a connection over mobile data gives false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo GetActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; that null then leads the callers to report no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    public static void StartRatingPage(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent, still flagged for a new task, is reused with the web address; if
            // nothing handles that either, the exception reaches the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    public static Calendar toCalendar(Date date) {
        // Calendar.getInstance uses the default time zone and locale, so field values follow the
        // device's settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The locale's short name of a month from 0 (January) to 11.
     */
    public static String GetShortMonth(int month) {
        // E.g. 2 gives March's short name in the default locale, such as "Mar" in English.
        return new DateFormatSymbols().getShortMonths()[month];
    }
}
