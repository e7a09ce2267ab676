/*
 * Tests BsUtil's static helpers against a fresh AppActivity under Robolectric: network state from
 * the shadow ConnectivityManager, the automatic-time setting, Unity Ads through the stub SDK,
 * multi-touch on the GL view, the clipboard with its toast, and the mail intent. tearDown resets
 * ad state through TestSupport, since the UnityAds stub keeps its listeners and ready placements
 * in static fields that would otherwise carry over between tests.
 */
package org.cocos2dx.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.ad.TestSupport;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BsUtilTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAds();
    }

    /**
     * The detailed state and the plain state are kept in step, so either one that BsUtil reads
     * gives the same answer; the subtype is 0 and the network is marked available.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void networkStateIsOneOnWifiTwoOnMobileDataElseZero() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With both networks connected, Wi-Fi takes priority and gives 1; then dropping Wi-Fi
        // gives 2 for mobile, and dropping both gives 0.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(1, BsUtil.getNetworkState());
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        assertEquals(2, BsUtil.getNetworkState());
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        assertEquals(0, BsUtil.getNetworkState());
    }

    @Test
    public void timeSettingIsTheAutomaticTimeSettingOrZeroWhenUnset() {
        // A fresh Robolectric device has no AUTO_TIME value, and BsUtil must report 0 for that.
        assertEquals(0, BsUtil.getTimeSetting());
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        assertEquals(1, BsUtil.getTimeSetting());
    }

    @Test
    public void unityAdsShowAReadyZoneToTheActivity() {
        // The stub's initialize marks "rewardedVideo" and "video" ready, so showing one returns 1.
        // Its show sends start and a COMPLETED finish to every listener, which BsUtil is expected
        // to log under the tag "Logger".
        BsUtil.initUnityAds("1234567");
        assertEquals(1, BsUtil.showUnityAds("rewardedVideo"));
        List<String> heard = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Logger")) {
            heard.add(item.msg);
        }
        assertTrue(heard.contains("onUnityAdsStart rewardedVideo"));
        assertTrue(heard.contains("onUnityAdsFinish rewardedVideo COMPLETED"));
        // "banner" is never made ready, so the stub's show does nothing and BsUtil must return 0.
        assertEquals(0, BsUtil.showUnityAds("banner"));

        BsUtil.setUnityAdsDebugMode(true);
        assertTrue(UnityAds.getDebugMode());
    }

    @Test
    public void multipleTouchReachesTheGLView() {
        // The stub view starts with multi-touch on, so reading false proves the call reached the
        // activity's view.
        BsUtil.setMultipleTouchEnabled(false);
        assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());
    }

    @Test
    public void copyClipboardCopiesAndToastsOnlyANonEmptyText() {
        BsUtil.copyClipboard("GIFT-2026", "Copied");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // An empty toast text still copies, but no toast is shown, so the count stays at the
        // single toast from the first copy.
        BsUtil.copyClipboard("GIFT-2027", "");
        assertEquals("GIFT-2027", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void sendToMailStartsASendWithTheFileOnlyWhenGiven() {
        // The file path is expected as a String extra under EXTRA_STREAM; an empty path must leave
        // that extra out.
        BsUtil.sendToMail("help@example.com", "Bug", "It stopped", "/sdcard/log.txt");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It stopped", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("/sdcard/log.txt", mail.getStringExtra(Intent.EXTRA_STREAM));

        BsUtil.sendToMail("help@example.com", "Bug", "It stopped", "");
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra(Intent.EXTRA_STREAM));
    }
}
