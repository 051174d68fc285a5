// Stand-in for Google Mobile Ads (needs Google Play services, which no machine here has): no ad is ever filled.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Tells a listener, later on the main thread as a real load would, that no ad was filled. */
public final class NoFill {
    private NoFill() { }

    public static void report(final Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
