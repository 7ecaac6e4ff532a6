package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's LoadAdError: the only answer to a load in this build.
 */
public final class LoadAdError extends AdError {
    /**
     * The SDK's ERROR_CODE_NO_FILL.
     */
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
