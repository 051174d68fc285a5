// Stand-in for Google Mobile Ads (needs Google Play services, which no machine here has): no ad is ever filled.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdClosed() { }
}
