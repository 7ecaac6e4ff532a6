package com.android.vending.licensing.util;

/**
 * Stands in for the Base64 class of the Play licensing library (not served): encode gives the
 * standard alphabet with '=' padding and no line breaks, as the library's encode(byte[]) does.
 */
public class Base64 {
    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
