package com.brivinor.navigation;

/**
 * An activity that offers its back presses to registered OnBackListeners before handling them.
 */
public interface OnBackPressedObservable {
    void registerOnBackListener(OnBackListener onBackListener);

    void removeOnBackClickListener(OnBackListener onBackListener);
}
