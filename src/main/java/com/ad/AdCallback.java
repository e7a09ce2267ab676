/*
 * Declares the rewarded-video events that the network managers report back through
 * AdApi.mCallback, from loading through closing and reward.
 */
package com.ad;

public interface AdCallback {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int message);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdOpened();
    
    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();

    void onRewardedVideoAdClosed();

    void onRewarded();
}
