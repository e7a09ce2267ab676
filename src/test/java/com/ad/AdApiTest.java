/*
 * Robolectric tests for AdApi's start-up and its choice of network in showVideo. The first test
 * runs the real initAd and idles the main looper until each network is ready, timing the staggered
 * loads, and then checks that showVideo plays the Facebook ad. show() skips initAd: it writes
 * AdApi's private statics and readies only the chosen networks. It then reports which network lost
 * its ready ad and how the rotation flags ended. Every test starts and ends with
 * TestSupport.resetAds, because AdApi and the managers keep their state in static fields.
 */
package com.ad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ad.adfacebook.OnlineFacebookManager;
import com.ad.adunity.OnlineUnityManager;
import com.ad.advungle.OnlineVungleManager;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.Vungle;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdApiTest {
    /**
     * Collects AdCallback events in arrival order. It is cleared right before each showVideo, so
     * only that call's events are compared.
     */
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAds();
    }

    /** Runs the main looper until the condition holds, and returns the milliseconds since start. */
    private static long runUntil(Callable<Boolean> condition, long start) throws Exception {
        // Polls every 10 ms and idles the main looper each round, because the staggered loads are
        // run as main-looper tasks. The assertion fails the test once 20 s have passed since
        // start.
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() - start < TimeUnit.SECONDS.toNanos(20));
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Measured from the caller's start, not from this call, so successive calls give offsets
        // from initAd.
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    }

    @Test
    public void initAdLoadsFacebookThenVungleThenUnityFiveSecondsApartAndShowVideoShows() throws Exception {
        long start = System.nanoTime();
        AdApi.initAd(activity, recorder);

        runUntil(() -> OnlineFacebookManager.getInstance(activity).CanPlay(), start);
        assertFalse(Vungle.isInitialized());
        // 4900 and 9900 leave 100 ms of slack below the 5 s and 10 s marks.
        assertTrue(runUntil(Vungle::isInitialized, start) >= 4900);
        assertFalse(UnityAds.isReady());
        assertTrue(runUntil(UnityAds::isReady, start) >= 9900);

        recorder.events.clear();
        AdApi.showVideo();
        // With all three ready and both flags false after the reset, Facebook is chosen. Its
        // events arrive before showVideo returns, and its ad is used up.
        assertEquals(Arrays.asList("opened", "rewarded", "closed"), recorder.events);
        assertFalse(OnlineFacebookManager.getInstance(activity).CanPlay());
    }

    /**
     * Sets the rotation flags and which networks can play, shows a video, and returns the network
     * shown with the flags after it.
     */
    private String show(boolean lastShowFb, boolean lastShowVungle, boolean fb, boolean vungle, boolean unity) throws Exception {
        // A fresh reset per call gives new managers and empty ready sets, so the cases don't
        // affect each other.
        TestSupport.resetAds();
        TestSupport.set(null, AdApi.class, "mActivity", activity);
        TestSupport.set(null, AdApi.class, "lastShowFb", lastShowFb);
        TestSupport.set(null, AdApi.class, "lastShowVungle", lastShowVungle);
        AdApi.mCallback = recorder;
        if (fb) {
            OnlineFacebookManager.getInstance(activity).InitVideo();
        }
        if (vungle) {
            OnlineVungleManager.getInstance(activity).InitVideo();
            // After InitVideo alone, the Vungle manager's first CanPlay answers false, so the
            // placements are requested as well to make Vungle ready.
            OnlineVungleManager.getInstance(activity).RequestVungleVideos();
        }
        if (unity) {
            OnlineUnityManager.getInstance(activity).InitVideo();
        }
        recorder.events.clear();

        AdApi.showVideo();

        // The shown network is inferred from what was used up. The opened event is checked last
        // because a Facebook show also reports opened.
        String shown = "none";
        if (fb && !OnlineFacebookManager.getInstance(activity).CanPlay()) {
            shown = "facebook";
        } else if (vungle && !Vungle.canPlayAd("YOUR_REWARD_PLACEMENT_ID")) {
            shown = "vungle";
        } else if (recorder.events.contains("opened")) {
            shown = "unity";
        }
        // Network, then lastShowFb, then lastShowVungle, e.g. "vungle false true".
        return shown + " " + TestSupport.get(null, AdApi.class, "lastShowFb") + " " + TestSupport.get(null, AdApi.class, "lastShowVungle");
    }

    /**
     * The expected flags after a show: Vungle leaves lastShowFb false and lastShowVungle true, and
     * Unity clears both. Facebook sets lastShowFb but keeps lastShowVungle, which is why "facebook
     * true true" follows a Vungle show.
     */
    @Test
    public void showVideoRotatesTheNetworks() throws Exception {
        // After Facebook: Vungle, then Unity, then Facebook.
        assertEquals("vungle false true", show(true, false, true, true, true));
        assertEquals("unity false false", show(true, false, true, false, true));
        assertEquals("facebook true false", show(true, false, true, false, false));
        // After Vungle: Facebook first, then Unity, then Vungle.
        assertEquals("facebook true true", show(false, true, true, true, true));
        assertEquals("unity false false", show(false, true, false, true, true));
        assertEquals("vungle false true", show(false, true, false, true, false));
        // Otherwise: Facebook first, then Vungle, then Unity.
        assertEquals("facebook true false", show(false, false, true, true, true));
        assertEquals("vungle false true", show(false, false, false, true, true));
        assertEquals("unity false false", show(false, false, false, false, true));
        // Nothing can play: nothing is shown and the flags stay.
        assertEquals("none true false", show(true, false, false, false, false));
        assertEquals("none false true", show(false, true, false, false, false));
    }
}
