/*
 * Draws a single text line that shows how many items are selected. When the skip check passes,
 * index is turned into a string with " selected" appended; for example, index 3 shows "3
 * selected". The text goes to u1_2.b with a modifier from S_2.i and 4. Otherwise R skips the
 * group.
 */
package brarara.ui;

import androidx.compose.foundation.layout.S_2;
import androidx.compose.material3.u1_2;
import androidx.compose.runtime.u_2;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.unit.Dp$Companion;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import units.DpValues;

public final class SelectedLabelLambda implements Function2 {

    public final int index;

    public SelectedLabelLambda(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        u_2 composer = (u_2) obj;
        int changed = ((Number) obj2).intValue();
        if (composer.O(changed & 1, (changed & 3) != 2)) {
            String count = String.valueOf(this.index);
            Modifier$Companion modifier = androidx.compose.ui.r_2.a;
            Dp$Companion dp = DpValues.Companion;
            // Only the text, the modifier and the composer carry values. The rest are zeros, nulls
            // and false, with fixed flag ints at the end.
            u1_2.b(count + " selected", S_2.i(modifier, 4), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0, 131068);
        } else {
            composer.R();
        }
        return Unit.INSTANCE;
    }
}
