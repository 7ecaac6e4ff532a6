/*
 * Binding for a row with a label, a button and a LinearLayoutCompat. Its static table maps two
 * view ids to slots 1 and 2, and binding updates no views. The dirty flag starts at 0.
 * invalidateAll sets it to 2 and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is nonzero.
 */
package subscriptionui;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

public final class TextButtonRowBinding extends AbstractTextButtonBinding {
    public long dirtyFlags;
    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Slot 0 is left for the root, so these ids take slots 1 and 2.
        sparseIntArray.put(2131362529, 1);
        sparseIntArray.put(2131362658, 2);
    }

    public TextButtonRowBinding(View view, TextView label, Button button, LinearLayoutCompat buttonRow) {
        super(view, label, button, buttonRow);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole bind. No view is touched.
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
            // Any nonzero value means pending, and 2 is not tested anywhere in this class.
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }
}
