/*
 * Stand-in for the Vungle SDK, with no network. init succeeds; loadAd or playAd before init reports
 * a VungleException with code 9. A load succeeds at once; a loaded placement plays by reporting
 * start and a completed end, and is then used up until loaded again. The auto-cache notice comes
 * only from Vungle's server, so the InitCallback handed to init is kept for whoever raises it.
 */
package com.vungle.warren;

import android.content.Context;
import android.util.Log;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static final int SDK_NOT_INITIALIZED = 9;
    private static boolean initialized = false;
    private static InitCallback initCallback = null;
    private static final Set<String> loadedPlacements = new HashSet<>();

    public static void init(String appId, Context context, InitCallback callback) {
        initCallback = callback;
        initialized = true;
        Log.d("Vungle", "initialized " + appId);
        callback.onSuccess();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean canPlayAd(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        if (!initialized) {
            callback.onError(placementId, new VungleException(SDK_NOT_INITIALIZED));
            return;
        }
        loadedPlacements.add(placementId);
        Log.d("Vungle", "loaded " + placementId);
        callback.onAdLoad(placementId);
    }

    /**
     * The settings are ignored in this stub; Vungle applies them, muting included, to the played
     * ad.
     */
    public static void playAd(String placementId, AdConfig settings, PlayAdCallback callback) {
        if (!initialized) {
            callback.onError(placementId, new VungleException(SDK_NOT_INITIALIZED));
            return;
        }
        if (loadedPlacements.remove(placementId)) {
            Log.d("Vungle", "shown " + placementId);
            callback.onAdStart(placementId);
            callback.onAdEnd(placementId, true, false);
        }
    }
}
