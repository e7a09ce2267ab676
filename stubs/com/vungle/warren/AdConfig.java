/*
 * Stand-in for Vungle's AdConfig: the play settings, of which only muting is set.
 */
package com.vungle.warren;

public class AdConfig {
    private boolean mMuted = false;

    public void setMuted(boolean muted) {
        mMuted = muted;
    }
}
