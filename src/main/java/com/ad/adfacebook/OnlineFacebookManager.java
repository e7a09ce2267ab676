/*
 * Wraps one Facebook rewarded-video ad behind a process-wide singleton. InitVideo creates and
 * loads the ad; the listener forwards each SDK event to AdApi.mCallback, and a private main-looper
 * handler drives reloading through RequestVideo, either right after the ad closes or a minute
 * after certain load errors. CanPlay and ShowVideo both require a non-null, loaded ad, so AdApi
 * can ask before showing.
 */
package com.ad.adfacebook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ad.AdApi;
import com.ad.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class OnlineFacebookManager
{
	private static final int MSG_LOAD_VIDEO  = 4;

	private static OnlineFacebookManager _instance = null;

	private String fbVideoId = "YOUR_FACEBOOK_PLACEMENT_ID";

	private Activity mActivity = null;

	private RewardedVideoAd rewardedVideoAd;
	private OnlineFacebookManager(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Keeps the activity passed on the first call; later arguments are ignored.
	 */
	public static OnlineFacebookManager getInstance(Activity activity)
	{
		if (_instance == null)
		{
			_instance = new OnlineFacebookManager(activity);
		}
		return _instance;
	}

	/**
	 * Must run before CanPlay can become true; the listener is attached before loadAd so the load
	 * result reaches it.
	 */
	public void InitVideo()
	{
		rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
		// Set the ad listener.
		rewardedVideoAd.setAdListener(videoAdListener);
		rewardedVideoAd.loadAd();
	}

	public void ShowVideo()
	{
		// A show attempt without a loaded ad is silently ignored, and an exception from show is
		// only logged.
		if(rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()){
			try {
				rewardedVideoAd.show();
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}

		}
	}

	private void RequestVideo()
	{

		// The previous ad is destroyed before being replaced, so each reload starts from a fresh
		// object.
		if (rewardedVideoAd != null)
		{
			rewardedVideoAd.destroy();
			rewardedVideoAd = null;
		}

		rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
		// Set the ad listener.
		rewardedVideoAd.setAdListener(videoAdListener);
		rewardedVideoAd.loadAd();
	}

	RewardedVideoAdListener videoAdListener = new RewardedVideoAdListener() {
		@Override
		public void onError(Ad ad, AdError adError) {
			Logger.d("onError:"+adError.getErrorMessage());
			// Only these five listed codes schedule a retry, 1000*60 = 60 000 ms later on the
			// handler; any other code just reports the failure.
			if (adError.getErrorCode() == 1002 || adError.getErrorCode() == 1000 ||
					adError.getErrorCode() == 1001 ||  adError.getErrorCode() == 2000 ||
					adError.getErrorCode() == 2001) {

				// Retry loading the ad after one minute
				GetHandler().sendEmptyMessageDelayed(MSG_LOAD_VIDEO, 1000*60);
			}
			if (AdApi.mCallback != null){
				AdApi.mCallback.onRewardedVideoAdFailedToLoad(adError.getErrorCode());
			}

		}

		@Override
		public void onAdLoaded(Ad ad) {
			Logger.d("onAdLoaded:"+ad.getPlacementId());
			if (AdApi.mCallback != null){
				AdApi.mCallback.onRewardedVideoAdLoaded();
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			Logger.d("onAdClicked:"+ad.getPlacementId());
			if (AdApi.mCallback != null){
				AdApi.mCallback.onRewardedVideoAdLeftApplication();
			}
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			Logger.d("onInterstitialDisplayed:"+ad.getPlacementId());
			if (AdApi.mCallback != null){
				AdApi.mCallback.onRewardedVideoAdOpened();
			}
		}

		@Override
		public void onRewardedVideoCompleted() {
			if (AdApi.mCallback != null){
				AdApi.mCallback.onRewarded();
			}
		}


		@Override
		public void onRewardedVideoClosed() {
			// Reloads at once on close so the next CanPlay can turn true without another
			// InitVideo.
			GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			if (AdApi.mCallback != null){
				AdApi.mCallback.onRewardedVideoAdClosed();
			}
		}
	};



	private Handler mHandler = null;
	/**
	 * Separate from AdApi's handler, so MSG_LOAD_VIDEO cannot clash with AdApi's message values.
	 */
	private Handler GetHandler()
	{
		if (mHandler == null)
		{
			mHandler = new Handler(Looper.getMainLooper())
			{
				@Override
				public void dispatchMessage(Message msg)
				{
					switch (msg.what)
					{
						case MSG_LOAD_VIDEO:
						{
							RequestVideo();
						}
						break;
					}
					super.dispatchMessage(msg);
				}
			};
		}
		return mHandler;
	}


	public boolean CanPlay() {
		if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()){
			return true;
		}
		return false;
	}
	/**
	 * Keeps only the text before the first '&', e.g. "com.example.app&x=1" becomes
	 * "com.example.app", then reports whether the package manager knows it; any exception,
	 * including a missing package, yields false.
	 */
	public boolean isInstall(Context context, String packageName){
		try {
			if (packageName.contains("&")) {
				packageName = packageName.substring(0, packageName.indexOf("&"));
			}
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if(packInfo!=null)
				return true;
			else return false;

		}catch (Exception e){
			return false;
		}

	}

}
