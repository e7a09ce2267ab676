package com.ad.advungle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ad.AdApi;
import com.ad.Logger;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

/**
 * Singleton wrapper around the Vungle SDK for rewarded video: initialises the SDK, preloads every
 * placement in VideoPlacementList, plays the first playable one and forwards SDK events to
 * AdApi.mCallback, checking for null before each call.
 */
public class OnlineVungleManager {

    private static OnlineVungleManager Instance = null;
    private Activity mActivity = null;
    private boolean isLoadRewarderVideo = false;
    private String vungleId = "YOUR_VUNGLE_APP_ID";
    private String[] VideoPlacementList = {"YOUR_REWARD_PLACEMENT_ID", "YOUR_DEFAULT_PLACEMENT_ID"};

    private AdConfig globalAdConfig = new AdConfig();
    private static final int MSG_LOAD_VIDEO = 1;
    private static final int MSG_LOAD_VIDEO_AD = 2;
    private static final int MSG_LOAD_VIDEO_AD_ERROR = 5;
    private static String showId = "";

    private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        /**
         * Callback for when an ad for the given placement is considered available to
         * be played.
         *
         * @param id the placement which prompted this callback
         */
        @Override
        public void onAdLoad(String id) {
            Logger.i("onAdLoad vungle id = " + id);
            if (null != AdApi.mCallback)
                AdApi.mCallback.onRewardedVideoAdLoaded();
        }

        /**
         * Callback when an ad for the given placement has encountered an error in loading.
         * <p>
         * To print the message in logcat you can simply call exception.toString()
         * The possible errors are described in the VungleException definition.
         *
         * @param id        the placement which prompted this callback
         * @param throwable the error while loading ad
         */
        @Override
        public void onError(String id, Throwable throwable) {
            try {
                Logger.i("vungle error:" + throwable.toString());
                // A Throwable that is not a VungleException ends up in the ClassCastException
                // branch: it is logged and the app callback gets no failure.
                VungleException vungleException = (VungleException) throwable;
                // 9: SDK not initialized, initialize again
                if (vungleException.getExceptionCode() == 9) {
                    // Exception code 9 re-runs initialisation; the failure is still reported to
                    // the app afterwards.
                    initVungleAd();
                }

                if (null != AdApi.mCallback)
                    AdApi.mCallback.onRewardedVideoAdFailedToLoad(vungleException.getExceptionCode());
            } catch (ClassCastException ex) {
                Logger.i(ex.getMessage());
            }catch (Error error){}
        }
    };

    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        /**
         * Callback for when an ad for the given placement is starting
         *
         * @param id the placement which prompted this callback
         */
        @Override
        public void onAdStart(String id) {
            if (null != AdApi.mCallback)
                AdApi.mCallback.onRewardedVideoAdOpened();
        }

        /**
         * Callback for when an ad for the given placement has ended.
         *
         * @param id           the placement which prompted this callback
         * @param isCompleted if true view was played to the end.
         * @param isCTAClicked  if true then CTA was pressed during ad.
         */
        @Override
        public void onAdEnd(String id, boolean isCompleted, boolean isCTAClicked) {
            if (isCompleted == true) {
                // On a completed view the close event comes before onRewarded; an incomplete view
                // only reports the close.
                if (null != AdApi.mCallback)
                    AdApi.mCallback.onRewardedVideoAdClosed();
                if (null != AdApi.mCallback)
                    AdApi.mCallback.onRewarded();
            } else {
                if (null != AdApi.mCallback)
                    AdApi.mCallback.onRewardedVideoAdClosed();
            }

            // A CTA click is reported after the close/reward events, independent of completion.
            if (isCTAClicked == true) {
                if (null != AdApi.mCallback)
                    AdApi.mCallback.onRewardedVideoAdLeftApplication();
            }

            // Posted to the main looper so the placement just shown, saved in showId, is reloaded
            // after every end, completed or not.
            GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO_AD);
        }

        /**
         * Callback when an ad for the given placement has encountered an error loading or playing.
         *
         * @param id        the placement which prompted this callback
         * @param throwable the error
         */
        @Override
        public void onError(String id, Throwable throwable) {
            Logger.i("vungle error:" + throwable.toString());

            try {
                VungleException vungleException = (VungleException) throwable;
                // 9: SDK not initialized, initialize again
                if (vungleException.getExceptionCode() == 9) {
                    initVungleAd();
                }

                if (null != AdApi.mCallback)
                    AdApi.mCallback.onRewardedVideoAdFailedToLoad(vungleException.getExceptionCode());
            } catch (ClassCastException ex) {
                Logger.i(ex.getMessage());
            }
        }
    };

    private OnlineVungleManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * The first caller's Activity is kept for the life of the process; later arguments are
     * ignored. The null check is not synchronized, so the first call should come from one thread.
     */
    public static OnlineVungleManager getInstance(Activity activity) {
        if (Instance == null) {
            Instance = new OnlineVungleManager(activity);
        }
        return Instance;
    }

    private void initVungleAd() {
        try {

            //1.初始化vungle
            //1.1 创建InitCallback实例对象调用Vungle's init to start a session
            final InitCallback vungleInitCallback = new InitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Throwable throwable) {
                    try {
                        Logger.i("vungle error:" + throwable.toString());
                        VungleException vungleException = (VungleException) throwable;
                        // 9: SDK not initialized, initialize again
                        if (vungleException.getExceptionCode() == 9) {
                            // Code 9 during init starts another init; nothing limits how many
                            // times this repeats.
                            initVungleAd();
                        }
                    } catch (Exception ex) {
                        Logger.printStackTrace(ex);
                    }
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    Logger.i("vungle CacheAd:" + placementId);
                    //to load ad after INITIALIZING
                    if (!isLoadRewarderVideo) {
                        // The flag is set before posting, so repeated auto-cache notifications
                        // queue only one full preload; it is never reset, so later ones are
                        // ignored.
                        isLoadRewarderVideo = true;
                        GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
                    }
                }
            };
            // The application context is passed to the SDK; mActivity is still used later for
            // runOnUiThread.
            Vungle.init(vungleId, mActivity.getApplicationContext(), vungleInitCallback);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }catch (Error e){}
    }

    /**
     * Public entry point; errors from initialisation are logged or swallowed, never thrown to the
     * caller.
     */
    public void InitVideo() {
        try {
            initVungleAd();
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }catch (Error e){}
    }

    /**
     * Plays nothing when the SDK is not initialised or no placement is ready; the caller is not
     * told in either case.
     */
    public void ShowVideo() {
        try {
            if (VideoPlacementList != null && VideoPlacementList.length > 0) {
                if (Vungle.isInitialized()) {
                    String PLACEMENT_ID = getPlacementId();
                    // An empty id from getPlacementId means no placement is playable right now.
                    if (!"".equals(PLACEMENT_ID)) {
                        Logger.i("Vungle PLACEMENT_ID=" + PLACEMENT_ID);
                        showId = PLACEMENT_ID;
                        //3.播放rewarded视频广告
                        Vungle.playAd(PLACEMENT_ID, null, vunglePlayAdCallback);
                    }
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }catch (Error e){}
    }

    /**
     * Returns the first placement in list order that can be played, so list order sets priority;
     * returns "" if none can.
     */
    private String getPlacementId() {
        String PLACEMENT_ID = "";
        for(String id : VideoPlacementList){
            if(Vungle.canPlayAd(id)){
                if(Vungle.isInitialized()){
                    PLACEMENT_ID = id;
                    break;
                }
            }
        }
        return PLACEMENT_ID;
    }

    /**
     * Returns true if any placement is playable; otherwise it starts a load of every placement and
     * returns false, so a later call may succeed.
     */
    public boolean CanPlay() {
        boolean ret = false;
        boolean isPlay = false;
        // When vungleId is empty no placement is checked, so the result is false and a load is
        // still requested.
        if (!"".equals(vungleId) && VideoPlacementList != null && VideoPlacementList.length > 0) {
            //2.检测视频广告的可用性
            for (String PLACEMENT_ID : VideoPlacementList) {
                //3.检测视频广告的可用性
                if (Vungle.canPlayAd(PLACEMENT_ID)) {
                    if (Vungle.isInitialized()) {
                        isPlay = true;
                    }
                }
            }
        }
        if (isPlay)
            ret = true;
        else
            RequestVungleVideos();
        return ret;
    }

    public void RequestVungleVideos() {
        if (mActivity != null) {
            // loadAd calls are posted to the UI thread; nothing runs if no Activity was given.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (globalAdConfig != null) {
                        // globalAdConfig is muted here but not passed to loadAd or playAd in this
                        // class.
                        globalAdConfig.setMuted(true);
                    }

                    for (String PLACEMENT_ID : VideoPlacementList) {
                        //6.请求广告
                        Vungle.loadAd(PLACEMENT_ID, vungleLoadAdCallback);
                    }
                }
            });
        }
    }

    private void RequestNextVideo(String id) {
        // showId starts as "", so MSG_LOAD_VIDEO_AD sent before any play loads nothing.
        if (!"".equals(id)) {
            Vungle.loadAd(id, vungleLoadAdCallback);
        }
    }

    private Handler mHandler = null;

    /**
     * Handler is created lazily on the main looper, so callbacks from any thread run their loads
     * on the main thread.
     */
    private Handler GetHandler() {
        if (null == mHandler) {
            mHandler = new Handler(Looper.getMainLooper()) {
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_LOAD_VIDEO:
                            RequestVungleVideos();
                            break;
                        case MSG_LOAD_VIDEO_AD:
                            RequestNextVideo(showId);
                            break;
                        case MSG_LOAD_VIDEO_AD_ERROR:
                            // MSG_LOAD_VIDEO_AD_ERROR expects the placement id as a String in
                            // msg.obj.
                            String id = (String) msg.obj;
                            RequestNextVideo(id);
                            break;
                    }
                    // Handled messages still reach the base dispatch, so handleMessage overrides
                    // and message callbacks keep working.
                    super.dispatchMessage(msg);
                }
            };
        }

        return mHandler;
    }
}
