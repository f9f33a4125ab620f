// Stand-in for Google Mobile Ads' RewardedAd: the ad service is not rebuilt here. A load succeeds
// on the main looper's next turn and showing plays an empty ad that always rewards.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    // Is loaded.
    public boolean a() {
        return loaded;
    }

    // Loads.
    public void b(AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.e();
            }
        });
    }

    // Shows: opened, earned, closed.
    public void c(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        callback.d();
        callback.e(new RewardItem());
        callback.a();
    }
}
