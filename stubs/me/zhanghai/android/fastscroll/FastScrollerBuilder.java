package me.zhanghai.android.fastscroll;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for the builder of the AndroidFastScroll library (not served here): instead of the
 * library's draggable thumb and popup, build() turns on the view's own vertical scrollbar.
 */
public class FastScrollerBuilder {
    @NonNull
    private final ViewGroup view;
    @Nullable
    private RecyclerViewHelper viewHelper;

    public FastScrollerBuilder(@NonNull ViewGroup view) {
        this.view = view;
    }

    @NonNull
    public FastScrollerBuilder setViewHelper(@Nullable RecyclerViewHelper viewHelper) {
        this.viewHelper = viewHelper;
        return this;
    }

    @NonNull
    public ViewGroup build() {
        ViewGroup target = viewHelper != null ? viewHelper.view : view;
        target.setVerticalScrollBarEnabled(true);
        return target;
    }
}
