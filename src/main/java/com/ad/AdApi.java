/*
 * Rotates rewarded-video playback across three ad networks and starts their loading. initAd stores
 * the activity and callback, then a background thread posts three messages five seconds apart to a
 * main-looper handler, which calls each network manager's InitVideo in turn. showVideo later picks
 * one ready network using two static flags that record what was shown last, so consecutive calls
 * tend to alternate networks. The callback is a public static field that the network managers
 * read, null-checking it before each event.
 */
package com.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ad.adfacebook.OnlineFacebookManager;
import com.ad.adunity.OnlineUnityManager;
import com.ad.advungle.OnlineVungleManager;

public class AdApi {
    private static final int LOAD_FACEBOOK			= 1;
    private static final int LOAD_VUNGLE		= 2;
    private static final int LOAD_UNITY		= 3;


    /**
     * Set only by initAd; showVideo and the handler pass it to each manager's getInstance, so
     * initAd must run before either.
     */
    private static Activity mActivity = null;
    public static AdCallback mCallback = null;
    /**
     * Together with lastShowVungle, records which network showVideo used last; both start false,
     * so the first call tries Facebook first.
     */
    private static boolean lastShowFb = false;
    private static boolean lastShowVungle = false;

    public static void initAd(Activity activity,AdCallback callback) {
        mActivity = activity;
        mCallback = callback;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Stagger the network initialisations five seconds apart
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Posted at roughly 0 s, 5 s and 10 s after the thread starts; the
                            // sleeps block only this worker thread, not the UI.
                            GetHandler().sendEmptyMessage(LOAD_FACEBOOK);
                            Thread.sleep(5000);
                            GetHandler().sendEmptyMessage(LOAD_VUNGLE);
                            Thread.sleep(5000);
                            GetHandler().sendEmptyMessage(LOAD_UNITY);

                        } catch (Exception e) {
                            // An interrupted sleep ends the thread here, so any network not yet
                            // posted is never initialised.
                            e.printStackTrace();
                        }
                    }
                }.start();

            }
        });

    }


    /**
     * Picks one network per call; if none reports CanPlay, nothing is shown and the flags stay as
     * they were. After a Facebook show the order is Vungle, Unity, Facebook; otherwise Facebook
     * comes first, then Unity before Vungle if Vungle was last, else Vungle before Unity.
     */
    public static void showVideo() {

        if (lastShowFb) {
            if (OnlineVungleManager.getInstance(mActivity).CanPlay()) {
                OnlineVungleManager.getInstance(mActivity).ShowVideo();
                lastShowVungle = true;
                lastShowFb = false;
            } else if (OnlineUnityManager.getInstance(mActivity).CanPlay()) {
                OnlineUnityManager.getInstance(mActivity).ShowVideo();
                lastShowVungle = false;
                lastShowFb = false;

            } else if (OnlineFacebookManager.getInstance(mActivity).CanPlay()) {
                OnlineFacebookManager.getInstance(mActivity).ShowVideo();
                // lastShowVungle is left as it was here; it is read only when lastShowFb is false.
                lastShowFb = true;
            }
        }
        else {
            if (OnlineFacebookManager.getInstance(mActivity).CanPlay()) {
                OnlineFacebookManager.getInstance(mActivity).ShowVideo();
                lastShowFb = true;
            } else if (lastShowVungle) {
                if (OnlineUnityManager.getInstance(mActivity).CanPlay()) {
                    OnlineUnityManager.getInstance(mActivity).ShowVideo();
                    lastShowVungle = false;
                    lastShowFb = false;

                } else if (OnlineVungleManager.getInstance(mActivity).CanPlay()) {
                    OnlineVungleManager.getInstance(mActivity).ShowVideo();
                    lastShowVungle = true;
                    lastShowFb = false;

                }else if (OnlineFacebookManager.getInstance(mActivity).CanPlay()) {
                    OnlineFacebookManager.getInstance(mActivity).ShowVideo();
                    lastShowFb = true;
                }
            }  else  {

                if (OnlineVungleManager.getInstance(mActivity).CanPlay()) {
                    OnlineVungleManager.getInstance(mActivity).ShowVideo();
                    lastShowVungle = true;
                    lastShowFb = false;

                } else if (OnlineUnityManager.getInstance(mActivity).CanPlay()) {
                    OnlineUnityManager.getInstance(mActivity).ShowVideo();
                    lastShowVungle = false;
                    lastShowFb = false;

                }else if (OnlineFacebookManager.getInstance(mActivity).CanPlay()) {
                    OnlineFacebookManager.getInstance(mActivity).ShowVideo();
                    lastShowFb = true;
                }
            }

        }
    }

    private static Handler mHandler = null;
    /**
     * Created lazily on first use and bound to the main looper, so messages sent from the sleeping
     * worker thread are handled on the main thread.
     */
    private static Handler GetHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case LOAD_FACEBOOK: {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    OnlineFacebookManager.getInstance(mActivity).InitVideo();
                                }
                            });
                            break;
                        }
                        case LOAD_VUNGLE: {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    OnlineVungleManager.getInstance(mActivity).InitVideo();
                                }
                            });
                            break;
                        }
                        case LOAD_UNITY: {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    OnlineUnityManager.getInstance(mActivity).InitVideo();
                                }
                            });
                            break;
                        }

                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }

}
