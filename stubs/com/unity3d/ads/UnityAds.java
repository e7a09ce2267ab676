/*
 * Stand-in for the Unity Ads SDK, with no network. Once initialized, the placements "rewardedVideo"
 * and "video" are ready. A shown placement plays to the end and, as Unity loads by itself, is ready
 * again at once. Every listener handed to initialize hears every event.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { INTERNAL_ERROR }

    private static final String[] DEFAULT_PLACEMENTS = {"rewardedVideo", "video"};
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static final Set<String> readyPlacements = new LinkedHashSet<>();
    private static boolean debugMode = false;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        initialize(activity, gameId, listener, false);
    }

    /**
     * testMode is ignored in this stub; Unity Ads serves test ads when it is true.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        listeners.add(listener);
        Log.d("UnityAds", "initialized " + gameId);
        for (String placementId : DEFAULT_PLACEMENTS) {
            readyPlacements.add(placementId);
            listener.onUnityAdsReady(placementId);
        }
    }

    public static boolean isReady() {
        return !readyPlacements.isEmpty();
    }

    public static boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            return;
        }
        Log.d("UnityAds", "shown " + placementId);
        for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            listener.onUnityAdsReady(placementId);
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }
}
