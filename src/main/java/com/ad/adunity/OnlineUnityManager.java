/*
 * Wraps Unity Ads behind a process-wide singleton: InitVideo initialises the SDK with a listener
 * that translates its events into AdApi.mCallback calls, and ShowVideo and CanPlay query readiness
 * before showing. The SDK's own readiness state, not a field here, decides what can play, so
 * InitVideo must have run first.
 */
package com.ad.adunity;

import android.app.Activity;

import com.ad.AdApi;
import com.ad.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class OnlineUnityManager {
    private static OnlineUnityManager Manager = null;


    private Activity mActivity = null;
    private OnlineUnityManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the activity from the first call; later arguments are ignored.
     */
    public static OnlineUnityManager getInstance(Activity activity) {
        if (Manager == null) {
            Manager = new OnlineUnityManager(activity);
        }
        return Manager;
    }

    public void InitVideo() {
        UnityAds.initialize(mActivity, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
            // Playback start is reported as the ad opening.
            @Override
            public void onUnityAdsStart(String placementId) {

                Logger.i("Unity onUnityAdsStart="+placementId);
                if (AdApi.mCallback != null){
                    AdApi.mCallback.onRewardedVideoAdOpened();
                }
            }
            @Override
            public void onUnityAdsReady(String placementId) {
                Logger.i("Unity onUnityAdsReady="+placementId);
                if (AdApi.mCallback != null){
                    AdApi.mCallback.onRewardedVideoAdLoaded();
                }

            }
            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                Logger.i("Unity onUnityAdsFinish="+finishState);

                // Every finish, even an error or a skip, reports the ad as closed; only COMPLETED
                // also grants the reward, after the close event.
                switch (finishState)
                {
                 // Error or an issue during playback resulted in the ad not completing.
                    case ERROR:

                        if (AdApi.mCallback != null){
                            AdApi.mCallback.onRewardedVideoAdClosed();
                        }
                        break;
                 // The ad was completed and the video player finished playing. The viewer should be given a reward.
                    case COMPLETED:
                        if (AdApi.mCallback != null){
                            AdApi.mCallback.onRewardedVideoAdClosed();
                        }
                        if (AdApi.mCallback != null){
                            AdApi.mCallback.onRewarded();
                        }
                        break;
                 // Video playback was skipped.
                    case SKIPPED:
                        if (AdApi.mCallback != null){
                            AdApi.mCallback.onRewardedVideoAdClosed();
                        }
                        break;
                    // Any other state reports nothing.
                    default:

                        break;
                }
            }
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String s) {
                Logger.i("Unity onUnityAdsError="+s+"errorCode :"+error);
                if (AdApi.mCallback != null){
                    // Every SDK error maps to the fixed failure code 1, whatever its kind.
                    AdApi.mCallback.onRewardedVideoAdFailedToLoad(1);
                }
            }
        });

    }

    public void ShowVideo() {
        // Prefers the placement named "rewardedVideo" and falls back to "video"; if neither is
        // ready, the call does nothing.
        if ( UnityAds.isReady("rewardedVideo")) {
            UnityAds.show(mActivity, "rewardedVideo");
        }
        else if ( UnityAds.isReady("video")) {
            UnityAds.show(mActivity, "video");
        }
    }

    public boolean CanPlay() {
        // Asks the SDK without naming a placement.
        return UnityAds.isReady();
    }



}
