/*
 * Binding for the label layout with a title, subtitle, button and row. Its static table maps three
 * view ids to slots 1 to 3, but the dirty flag drives nothing here. invalidateAll sets it to 2 and
 * requests a rebind, and executeBindings only clears it. The flag starts at 0 and the constructor
 * does not invalidate.
 */
package subscriptionui;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

public final class LabelBinding extends AbstractLabelBinding {
    public long dirtyFlags;
    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Slot 0 is left for the root, so the mapped ids take slots 1, 2 and 3.
        sparseIntArray.put(2131362067, 1);
        sparseIntArray.put(2131362717, 2);
        sparseIntArray.put(2131362649, 3);
    }

    public LabelBinding(View view, TextView title, Button button, TextView subtitle, LinearLayoutCompat buttonRow) {
        super(view, title, button, subtitle, buttonRow);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // No views are updated. Clearing the flag is the whole bind, which makes
            // hasPendingBindings false until the next invalidateAll.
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
            // Any nonzero value marks the binding pending. The value 2 is not tested anywhere in
            // this class.
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }
}
