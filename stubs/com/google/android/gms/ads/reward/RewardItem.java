// Stand-in for Google Mobile Ads (needs Google Play services, which no machine here has): no ad is ever filled.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();
    int getAmount();
}
