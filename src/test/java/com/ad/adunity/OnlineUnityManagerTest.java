/*
 * Tests OnlineUnityManager against the UnityAds classes under Robolectric, with AdApi.mCallback
 * set to a Recorder. The first test checks readiness and which placement ShowVideo starts, read
 * back from the manager's "Unity onUnityAdsStart=" log line. The second feeds finish states and an
 * error straight into the listener the manager registered with UnityAds.
 */
package com.ad.adunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ad.AdApi;
import com.ad.MainActivity;
import com.ad.TestSupport;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OnlineUnityManagerTest {
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();
    private OnlineUnityManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdApi.mCallback = recorder;
        manager = OnlineUnityManager.getInstance(activity);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAds();
    }

    /**
     * Keeps the last matching entry, so after several shows it names the latest placement started.
     * It returns null if none matched.
     */
    private static String lastStart() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Logger");
        String last = null;
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.startsWith("Unity onUnityAdsStart=")) {
                last = item.msg;
            }
        }
        return last;
    }

    @Test
    public void readyIsLoadedAndShowPlaysRewardedVideoElseVideo() {
        manager.InitVideo();
        // Two "loaded" events arrive. The rest of the test relies on both placements,
        // rewardedVideo and video, being ready afterwards.
        assertEquals(Arrays.asList("loaded", "loaded"), recorder.events);
        assertTrue(manager.CanPlay());

        recorder.events.clear();
        manager.ShowVideo();
        assertEquals("Unity onUnityAdsStart=rewardedVideo", lastStart());
        // Here closed comes before rewarded, the reverse of the Facebook order. The final "loaded"
        // marks the placement ready again.
        assertEquals(Arrays.asList("opened", "closed", "rewarded", "loaded"), recorder.events);

        ((Collection<?>) TestSupport.get(null, UnityAds.class, "readyPlacements")).remove("rewardedVideo");
        // rewardedVideo was just removed from UnityAds' ready set, so ShowVideo falls back to the
        // video placement.
        manager.ShowVideo();
        assertEquals("Unity onUnityAdsStart=video", lastStart());
    }

    @Test
    public void finishStatesAndErrorsReachTheCallback() {
        manager.InitVideo();
        // Index 0 is the manager's listener, because resetAds emptied the list before InitVideo
        // registered it.
        IUnityAdsListener listener = (IUnityAdsListener) ((List<?>) TestSupport.get(null, UnityAds.class, "listeners")).get(0);
        recorder.events.clear();

        listener.onUnityAdsFinish("video", UnityAds.FinishState.COMPLETED);
        // Only COMPLETED adds "rewarded", and it comes after "closed".
        assertEquals(Arrays.asList("closed", "rewarded"), recorder.events);
        for (UnityAds.FinishState state : new UnityAds.FinishState[] {UnityAds.FinishState.SKIPPED, UnityAds.FinishState.ERROR}) {
            recorder.events.clear();
            listener.onUnityAdsFinish("video", state);
            assertEquals(Collections.singletonList("closed"), recorder.events);
        }

        recorder.events.clear();
        listener.onUnityAdsError(UnityAds.UnityAdsError.INTERNAL_ERROR, "no fill");
        // The error arrives as code 1. The message can't be passed on, since the callback only
        // takes an int.
        assertEquals(Collections.singletonList("failed 1"), recorder.events);
    }
}
