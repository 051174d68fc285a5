// Stand-in for Google Mobile Ads (needs Google Play services, which no machine here has): no ad is ever filled.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NoFill;

public class RewardedVideoAd {
    private RewardedVideoAdListener mListener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { mListener = listener; }
    public boolean isLoaded() { return false; }
    public void show() { }

    public void loadAd(String adUnitId, AdRequest request) {
        NoFill.report(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
