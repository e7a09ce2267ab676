/*
 * Runs when the activity is created: the engine's setup first, then the two static fields, the
 * logger, two notification channels on Android 8.0 and later, and finally AdApi.initAd with the
 * activity as both host and callback. The class answers the wrapper's AdCallback and Unity's
 * IUnityAdsListener. Every handler only writes one info line with the event name and its
 * arguments.
 */
package org.cocos2dx.lua;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ad.AdApi;
import com.ad.AdCallback;
import com.ad.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's start: keeps itself for the static helpers, creates the notification channels and
 * starts the ads. Ad events are written to the log, where the engine's scripts take them from.
 */
public class AppActivity extends Cocos2dxActivity implements IUnityAdsListener, AdCallback {
    /**
     * Null until the first onCreate. Each new AppActivity overwrites both fields, so after
     * onCreate they hold the same object.
     */
    public static AppActivity g_activity = null;
    public static Context g_currentContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g_activity = this;
        g_currentContext = this;
        // Set up before AdApi.initAd, since every callback below writes through Logger.
        Logger.initLog(this);

        // BsLocalNotificationReceiver posts to these channels from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Registering an id that already exists keeps the user's settings for that channel, so
            // repeating this on every start changes nothing for them.
            manager.createNotificationChannel(new NotificationChannel("Notice", "Notice", NotificationManager.IMPORTANCE_DEFAULT));
            NotificationChannel event = new NotificationChannel("Event", "Event", NotificationManager.IMPORTANCE_DEFAULT);
            event.enableVibration(true);
            // Android reads the pattern as alternating off and on times in milliseconds: wait 0
            // ms, then vibrate once for 1000 ms.
            event.setVibrationPattern(new long[]{0, 1000});
            manager.createNotificationChannel(event);
        }

        // AdApiTest shows the networks becoming ready in stages after this call returns: Facebook
        // first, then Vungle about 5 s later and Unity about 10 s later.
        AdApi.initAd(this, this);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Logger.i("onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int message) {
        // The int is a failure code. The tests see, for example, 1 from Unity and 9 or 10 from
        // Vungle.
        Logger.i("onRewardedVideoAdFailedToLoad " + message);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Logger.i("onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Logger.i("onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Logger.i("onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoCompleted() {
        Logger.i("onRewardedVideoCompleted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Logger.i("onRewardedVideoAdClosed");
    }

    @Override
    public void onRewarded() {
        Logger.i("onRewarded");
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        Logger.i("onUnityAdsReady " + placementId);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        Logger.i("onUnityAdsStart " + placementId);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        Logger.i("onUnityAdsFinish " + placementId + " " + finishState);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        Logger.i("onUnityAdsError " + error + " " + message);
    }
}
