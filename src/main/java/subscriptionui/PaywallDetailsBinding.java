/*
 * Binding for the welcome screen built by AbstractFourViewBinding.inflate. That method uses this
 * class's id table to map seven view ids into slots 1 to 7 and keeps slot 2 as the divider, slot 6
 * as the button and slot 7 as the title text. The dirty flag starts at 0 and is set to 1 by
 * invalidateAll. executeBindings only clears it, so a bind updates no views.
 */
package subscriptionui;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class PaywallDetailsBinding extends AbstractFourViewBinding {
    public long dirtyFlags;
    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // The views at slots 1, 3, 4 and 5 are mapped but not stored in any field.
        sparseIntArray.put(2131362273, 1);
        sparseIntArray.put(2131362589, 2);
        sparseIntArray.put(2131362721, 3);
        sparseIntArray.put(2131362790, 4);
        sparseIntArray.put(2131362530, 5);
        sparseIntArray.put(2131362260, 6);
        sparseIntArray.put(2131362688, 7);
    }

    public PaywallDetailsBinding(View view, Button button, View divider, TextView titleText) {
        super(view, button, divider, titleText);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clears the flag and nothing more. That is all a bind does for this layout.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            long flags = this.dirtyFlags;
            if (flags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // The rebind requested here only leads to clearing this flag, since no views read it.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }
}
