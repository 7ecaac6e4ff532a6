package me.zhanghai.android.fastscroll;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the RecyclerView helper of the AndroidFastScroll library (not served here): it
 * only holds the list and its popup text provider.
 */
public class RecyclerViewHelper {
    @NonNull
    final RecyclerView view;
    @Nullable
    final PopupTextProvider popupTextProvider;

    public RecyclerViewHelper(@NonNull RecyclerView view, @Nullable PopupTextProvider popupTextProvider) {
        this.view = view;
        this.popupTextProvider = popupTextProvider;
    }
}
