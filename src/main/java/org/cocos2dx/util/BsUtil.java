/*
 * Static helpers the game calls for device state, Unity Ads, touch input, clipboard and mail, all
 * working through AppActivity.g_activity. Network and time queries return small ints. Clipboard
 * and mail actions are posted to the UI thread, so callers may be on any thread.
 */
package org.cocos2dx.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.unity3d.ads.UnityAds;

import org.cocos2dx.lua.AppActivity;

public class BsUtil {

    static String TAG = "BsUtil";

    static final int TYPE_CHARTBOOST_INTERSTITIAL = 1;
    static final int TYPE_CHARTBOOST_VIDEO = 2;
    static final int TYPE_CHARTBOOST_MOREAPPS = 3;

    /**
     * Returns 1 for a connected Wi-Fi link, 2 for connected mobile data and 0 otherwise. Wi-Fi is
     * checked first, so it wins when both are up.
     */
    public static int getNetworkState() {
        int nRet = 0;

        ConnectivityManager netConnectMgr = (ConnectivityManager) AppActivity.g_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (netConnectMgr != null) {
            // Any exception in these checks, or a missing ConnectivityManager, yields 0.
            try {
                NetworkInfo info = netConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info.isAvailable() && info.isConnected())
                    return 1;

                info = netConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info.isAvailable() && info.isConnected())
                    return 2;

            } catch (Exception ex) {
                nRet = 0;
            }
        }

        return nRet;
    }

    /* 자동 시간 설정 상태 체크를 한다. */
    @SuppressLint("NewApi")
    public static int getTimeSetting() {
        // Returns the AUTO_TIME value, 1 when automatic time is on, and 0 when it is off or the
        // setting is absent.
        int autoTimeSetting = 0;

        try {
            // The setting lives in Settings.Global from API 17; older releases read it from
            // Settings.System.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                autoTimeSetting = Settings.Global.getInt(AppActivity.g_activity.getContentResolver(), Settings.Global.AUTO_TIME);
            else
                autoTimeSetting = Settings.System.getInt(AppActivity.g_activity.getContentResolver(), Settings.System.AUTO_TIME);

        } catch (Settings.SettingNotFoundException e) {

        }

        return autoTimeSetting;
    }

    /* UNITY ADS 관련 함수 시작*/
    public static void initUnityAds(final String unityID) {
        // The activity is passed both as the context and as the listener for ad events.
        UnityAds.initialize(AppActivity.g_activity, unityID, AppActivity.g_activity, false);
    }

    /**
     * Returns 1 when an ad for the placement was ready and shown. Otherwise it returns 0 and shows
     * nothing.
     */
    public static int showUnityAds(final String strZone) {
        int result = 0;

        if (UnityAds.isReady(strZone)) {
            UnityAds.show(AppActivity.g_activity, strZone);
            result = 1;
        }

        return result;
    }

    public static void setUnityAdsDebugMode(boolean bIsDebug)
    {
        UnityAds.setDebugMode(bIsDebug);
    }

    public static void setUnityAdsTestMode(boolean bIsTestMode) {
        // 사용 안 함.
    }
    /* UNITY ADS 관련 함수 끝*/

    public static void setMultipleTouchEnabled(boolean bIsMulti) {
        // Delegates to the activity's GL surface view.
        AppActivity.g_activity.getGLSurfaceView().setMultipleTouchEnabled(bIsMulti);
    }

    public static void copyClipboard(final String text, final String showText) {
        AppActivity.g_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager)AppActivity.g_activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("label", text);
                clipboardManager.setPrimaryClip(clipData);

                // A toast appears only when showText is non-empty; the copy happens regardless.
                if (showText.equals("") == false) {
                    Toast.makeText(AppActivity.g_activity, showText, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void sendToMail(final String toMail, final String title, final String content, final String file) {
        AppActivity.g_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is a plain-text send intent, handled by whichever app the system resolves
                // for it.
                Intent it = new Intent(Intent.ACTION_SEND);
                it.setType("text/plain");
                String[] tos = {toMail};
                it.putExtra(Intent.EXTRA_EMAIL, tos);
                it.putExtra(Intent.EXTRA_SUBJECT, title);
                it.putExtra(Intent.EXTRA_TEXT, content);

                // The file string is added as EXTRA_STREAM only when it is non-empty.
                if (file.equals("") == false) {
                    it.putExtra(Intent.EXTRA_STREAM, file);
                }

                AppActivity.g_activity.startActivity(it);
            }
        });
    }
}
