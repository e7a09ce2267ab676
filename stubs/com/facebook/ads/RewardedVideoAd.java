/*
 * Stand-in for Facebook Audience Network's RewardedVideoAd, with no network: a load succeeds at
 * once; a loaded ad shows by reporting impression, completion and close, and is then used up.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class RewardedVideoAd implements Ad {
    private final String mPlacementId;
    private RewardedVideoAdListener mListener = null;
    private boolean mLoaded = false;

    /**
     * The context is ignored in this stub, unlike in Audience Network, which loads through it.
     */
    public RewardedVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mLoaded = true;
        Log.d("FacebookAds", "loaded " + mPlacementId);
        if (mListener != null) {
            mListener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        Log.d("FacebookAds", "shown " + mPlacementId);
        if (mListener != null) {
            mListener.onLoggingImpression(this);
            mListener.onRewardedVideoCompleted();
            mListener.onRewardedVideoClosed();
        }
        return true;
    }

    public void destroy() {
        mLoaded = false;
        mListener = null;
    }
}
