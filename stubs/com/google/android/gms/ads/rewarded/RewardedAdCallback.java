// Stand-in for Google Mobile Ads' RewardedAdCallback: the ad service is not rebuilt here.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    // Closed.
    public abstract void a();

    // Failed to show.
    public abstract void b(int errorCode);

    // Opened.
    public abstract void d();

    // Reward earned.
    public abstract void e(RewardItem rewardItem);
}
