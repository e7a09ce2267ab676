/*
 * Tests OnlineVungleManager against the Vungle classes under Robolectric, with AdApi.mCallback set
 * to a Recorder. Callbacks are taken from private fields and called directly to act as the server:
 * Vungle's InitCallback and the manager's vunglePlayAdCallback and vungleLoadAdCallback. The tests
 * cover auto-cached loads, CanPlay and the placement order in ShowVideo, how an ad's end is
 * reported, and re-initialization on code 9.
 */
package com.ad.advungle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ad.AdApi;
import com.ad.MainActivity;
import com.ad.TestSupport;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineVungleManagerTest {
    /**
     * Plain strings that must equal the ids the manager uses, since Vungle.canPlayAd is queried
     * with them.
     */
    private static final String REWARD = "YOUR_REWARD_PLACEMENT_ID";
    private static final String DEFAULT = "YOUR_DEFAULT_PLACEMENT_ID";

    private final TestSupport.Recorder recorder = new TestSupport.Recorder();
    private OnlineVungleManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdApi.mCallback = recorder;
        manager = OnlineVungleManager.getInstance(activity);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAds();
    }

    @Test
    public void autoCacheLoadsEveryPlacementOnceAndTheShownOneLoadsAgainAfterItEnds() {
        manager.InitVideo();
        assertTrue(Vungle.isInitialized());

        // The InitCallback stored by InitVideo, used here to announce auto-cached placements.
        InitCallback server = (InitCallback) TestSupport.get(null, Vungle.class, "initCallback");
        server.onAutoCacheAdAvailable(REWARD);
        // Idling after each announcement runs any work it posts before the next one arrives.
        shadowOf(getMainLooper()).idle();
        server.onAutoCacheAdAvailable(DEFAULT);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "loaded"), recorder.events);
        assertTrue(Vungle.canPlayAd(REWARD) && Vungle.canPlayAd(DEFAULT));

        recorder.events.clear();
        manager.ShowVideo();
        // The order is opened, closed, rewarded, and all three arrive before ShowVideo returns.
        assertEquals(Arrays.asList("opened", "closed", "rewarded"), recorder.events);
        assertFalse(Vungle.canPlayAd(REWARD));
        // The reload of the used reward placement is posted to the main looper, so it becomes
        // playable only after idling.
        shadowOf(getMainLooper()).idle();
        assertTrue(Vungle.canPlayAd(REWARD));
    }

    @Test
    public void canPlayRequestsLoadsWhileNothingIsPlayableAndShowPlaysTheFirstPlayable() {
        manager.InitVideo();
        assertFalse(manager.CanPlay());
        // The first call finds nothing playable, answers false and requests loads. Those loads
        // have completed by the second call, which answers true.
        assertTrue(manager.CanPlay());

        manager.ShowVideo();
        // The reward placement is played first, and the default placement only once the reward one
        // is used up.
        assertFalse(Vungle.canPlayAd(REWARD));
        assertTrue(Vungle.canPlayAd(DEFAULT));
        manager.ShowVideo();
        assertFalse(Vungle.canPlayAd(DEFAULT));
    }

    @Test
    public void anEndIsReportedClosedThenRewardedThenTheClick() {
        PlayAdCallback play = (PlayAdCallback) TestSupport.get(manager, OnlineVungleManager.class, "vunglePlayAdCallback");
        // Both flags true: closed, then rewarded, then left. Both false: only closed.
        play.onAdEnd(REWARD, true, true);
        assertEquals(Arrays.asList("closed", "rewarded", "left"), recorder.events);

        recorder.events.clear();
        play.onAdEnd(REWARD, false, false);
        assertEquals(Collections.singletonList("closed"), recorder.events);
    }

    @Test
    public void code9InitializesAgainAndEveryVungleErrorIsReported() {
        // Before initialization, the request fails with code 9. The manager reports it,
        // initializes, and then a "loaded" follows.
        manager.RequestVungleVideos();
        assertTrue(Vungle.isInitialized());
        assertEquals(Arrays.asList("failed 9", "loaded"), recorder.events);

        // Resetting the flag checks that the play callback also initializes on code 9. Unlike the
        // load path, no "loaded" follows here.
        TestSupport.set(null, Vungle.class, "initialized", false);
        recorder.events.clear();
        PlayAdCallback play = (PlayAdCallback) TestSupport.get(manager, OnlineVungleManager.class, "vunglePlayAdCallback");
        play.onError(REWARD, new VungleException(9));
        assertTrue(Vungle.isInitialized());
        assertEquals(Collections.singletonList("failed 9"), recorder.events);

        TestSupport.set(null, Vungle.class, "initialized", false);
        recorder.events.clear();
        LoadAdCallback load = (LoadAdCallback) TestSupport.get(manager, OnlineVungleManager.class, "vungleLoadAdCallback");
        // Code 10 is only reported. An exception that isn't a VungleException produces no event,
        // and neither error initializes Vungle.
        load.onError(REWARD, new VungleException(10));
        load.onError(REWARD, new RuntimeException("timeout"));
        assertFalse(Vungle.isInitialized());
        assertEquals(Collections.singletonList("failed 10"), recorder.events);
    }
}
