/*
 * Stand-in for Vungle's VungleException: an error with Vungle's numeric code (9: SDK not initialized).
 */
package com.vungle.warren.error;

public class VungleException extends Exception {
    private final int mExceptionCode;

    public VungleException(int exceptionCode) {
        super("Vungle error " + exceptionCode);
        mExceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return mExceptionCode;
    }
}
