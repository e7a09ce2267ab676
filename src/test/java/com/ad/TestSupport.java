/*
 * Reads and writes private static state of AdApi, the three network managers and the Vungle and
 * UnityAds classes. This state outlives a single test, so tests must clear it. get and set reach
 * any declared field by name and turn reflection failures into AssertionError, so a renamed field
 * fails the test. adThreads finds AdApi's load thread. runStaggeredLoads waits for it, while
 * resetAds interrupts and joins it before clearing the fields. Recorder turns AdCallback events
 * into short strings for list comparisons.
 */
package com.ad;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.ad.adfacebook.OnlineFacebookManager;
import com.ad.adunity.OnlineUnityManager;
import com.ad.advungle.OnlineVungleManager;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.Vungle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reflection on the process-wide ad state, which the tests reset, and a callback that records the
 * events it hears.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * target is null for static fields. getDeclaredField only finds fields declared on type
     * itself, not inherited ones.
     */
    public static Object get(Object target, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object target, Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The thread AdApi.initAd starts to send the staggered loads. */
    private static List<Thread> adThreads() {
        List<Thread> threads = new ArrayList<>();
        // getAllStackTraces lists only live threads, so a load thread that has already finished is
        // not returned and needs no join.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matching the class-name prefix catches Thread subclasses nested in AdApi, such as
            // the anonymous class com.ad.AdApi$1. A plain Thread running a Runnable from AdApi
            // would not match, since its class is java.lang.Thread.
            if (thread.getClass().getName().startsWith(AdApi.class.getName())) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** Waits until AdApi has sent all three loads, then runs them on the main looper. */
    public static void runStaggeredLoads() throws InterruptedException {
        for (Thread thread : adThreads()) {
            // In real time this blocks for the whole stagger, roughly ten seconds by AdApiTest's
            // timing.
            thread.join();
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Stops AdApi's loads still pending and forgets every network's state. */
    public static void resetAds() throws InterruptedException {
        for (Thread thread : adThreads()) {
            // The interrupt wakes a thread blocked in sleep or wait, and the join makes sure it
            // has ended before the fields are cleared.
            thread.interrupt();
            thread.join();
        }
        for (String name : new String[] {"mActivity", "mCallback", "mHandler"}) {
            set(null, AdApi.class, name, null);
        }
        set(null, AdApi.class, "lastShowFb", false);
        set(null, AdApi.class, "lastShowVungle", false);
        set(null, OnlineFacebookManager.class, "_instance", null);
        set(null, OnlineVungleManager.class, "Instance", null);
        set(null, OnlineVungleManager.class, "showId", "");
        set(null, OnlineUnityManager.class, "Manager", null);
        set(null, Vungle.class, "initialized", false);
        set(null, Vungle.class, "initCallback", null);
        ((Collection<?>) get(null, Vungle.class, "loadedPlacements")).clear();
        ((Collection<?>) get(null, UnityAds.class, "listeners")).clear();
        ((Collection<?>) get(null, UnityAds.class, "readyPlacements")).clear();
        set(null, UnityAds.class, "debugMode", false);
    }

    /** An AdCallback that keeps the name of each event, with the code of a failed load. */
    public static class Recorder implements AdCallback {
        /**
         * Public and mutable so tests can clear it between steps. Events are only ever appended.
         */
        public final List<String> events = new ArrayList<>();

        @Override
        public void onRewardedVideoAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int message) {
            // Adds the code after a space, e.g. "failed 9".
            events.add("failed " + message);
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            events.add("left");
        }

        @Override
        public void onRewardedVideoAdOpened() {
            events.add("opened");
        }

        @Override
        public void onRewardedVideoStarted() {
            events.add("started");
        }

        @Override
        public void onRewardedVideoCompleted() {
            events.add("completed");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            events.add("closed");
        }

        @Override
        public void onRewarded() {
            events.add("rewarded");
        }
    }
}
