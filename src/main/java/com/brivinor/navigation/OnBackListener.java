package com.brivinor.navigation;

/**
 * A screen laid over an activity that wants the back press first.
 */
public interface OnBackListener {
    /**
     * @return true when the back press was consumed
     */
    boolean onBackPressed();
}
