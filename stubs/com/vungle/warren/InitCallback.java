/*
 * Stand-in for Vungle's InitCallback: the outcome of Vungle.init and the server's auto-cache notice.
 */
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
