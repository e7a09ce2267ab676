/*
 * Stand-in for Vungle's LoadAdCallback: the outcome of Vungle.loadAd.
 */
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String id);

    void onError(String id, Throwable throwable);
}
