package me.zhanghai.android.fastscroll;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stand-in for the popup text callback of the AndroidFastScroll library (me.zhanghai.android.fastscroll,
 * not served here): the text shown beside the thumb for the item at a position.
 */
public interface PopupTextProvider {
    @NonNull
    CharSequence getPopupText(@NonNull View view, int position);
}
