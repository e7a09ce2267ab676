/*
 * Drives OnlineFacebookManager under Robolectric, with AdApi.mCallback pointing at a Recorder so
 * forwarded events can be compared as lists. The tests cover one load-show-close cycle, the
 * delayed reload after an error, and isInstall's package lookup. resetAds clears the stored
 * instance, so getInstance builds a fresh manager for each test.
 */
package com.ad.adfacebook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ad.AdApi;
import com.ad.MainActivity;
import com.ad.TestSupport;
import com.facebook.ads.AdError;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineFacebookManagerTest {
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();
    private Activity activity;
    private OnlineFacebookManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdApi.mCallback = recorder;
        manager = OnlineFacebookManager.getInstance(activity);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAds();
    }

    @Test
    public void loadsShowsRewardsAndLoadsANewAdAfterTheClose() {
        manager.InitVideo();
        assertTrue(manager.CanPlay());

        manager.ShowVideo();
        // Every event, from the load to the close, arrives before ShowVideo returns, and the ad is
        // then used up.
        assertEquals(Arrays.asList("loaded", "opened", "rewarded", "closed"), recorder.events);
        assertFalse(manager.CanPlay());

        // The reload after the close is posted to the main looper, so it runs only on idle and
        // adds a fifth event, "loaded".
        shadowOf(getMainLooper()).idle();
        assertTrue(manager.CanPlay());
        assertEquals(5, recorder.events.size());
    }

    @Test
    public void everyErrorIsReportedAndOnlyTheRetryCodesLoadAgainAMinuteLater() {
        for (int code : new int[] {1000, 1001, 1002, 2000, 2001}) {
            recorder.events.clear();
            // Calling the listener directly checks the manager's reaction without any network
            // request.
            manager.videoAdListener.onError(null, new AdError(code, "no fill"));
            assertEquals(Collections.singletonList("failed " + code), recorder.events);
            // Idling 59 s and then 1 s pins the retry delay at exactly 60 s: nothing happens at 59
            // s, and a load arrives at 60 s.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
            assertEquals(Collections.singletonList("failed " + code), recorder.events);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(Arrays.asList("failed " + code, "loaded"), recorder.events);
        }

        recorder.events.clear();
        // 2002 is reported like the other codes but triggers no reload, even after two minutes.
        manager.videoAdListener.onError(null, new AdError(2002, "internal"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(Collections.singletonList("failed 2002"), recorder.events);
    }

    @Test
    public void isInstallLooksUpThePackageBeforeAnAmpersand() {
        // Only the text before the ampersand is looked up, so the suffix does not stop the app's
        // own package from being found.
        assertTrue(manager.isInstall(activity, activity.getPackageName()));
        assertTrue(manager.isInstall(activity, activity.getPackageName() + "&referrer=game"));
        assertFalse(manager.isInstall(activity, "com.example.missing"));
    }
}
