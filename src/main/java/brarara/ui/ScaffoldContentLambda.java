/*
 * Builds the screen frame through Z0_2.a. Its modifier attaches the stored OffsetClampAction as a
 * nested scroll connection, so scrolling moves the shared offset state. One slot gets a kind-1
 * HiddenFilesComposable, built from the expanded flag, the view model, the content callback and
 * the scroll state. The body slot gets a ScaffoldContentLambda2 built from the view model, the
 * item list and the expanded flag.
 */
package brarara.ui;

import androidx.compose.material3.Z0_2;
import androidx.compose.runtime.h0_2;
import androidx.compose.runtime.u_2;
import composition.Lambdas;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;

public final class ScaffoldContentLambda implements Function2 {
    public final OffsetClampAction inputState;
    public final boolean expanded;
    public final BraraRaViewModel model;
    public final Function0 content;
    public final h0_2 scrollState;
    public final ArrayList items;

    /**
     * The parameter names differ from the fields: filterMenuActions becomes inputState,
     * filterValue becomes expanded, and filterState becomes scrollState.
     */
    public ScaffoldContentLambda(OffsetClampAction filterMenuActions, boolean filterValue, BraraRaViewModel state, Function0 content, h0_2 filterState, ArrayList filterItems) {
        this.inputState = filterMenuActions;
        this.expanded = filterValue;
        this.model = state;
        this.content = content;
        this.scrollState = filterState;
        this.items = filterItems;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        u_2 composer = (u_2) obj;
        int changed = ((Number) obj2).intValue();
        // The same skip check as the other lambdas: when O returns false, R skips the group and
        // nothing is emitted.
        if (composer.O(changed & 1, (changed & 3) != 2)) {
            // Each child lambda goes through Lambdas.remember with its own fixed key and the
            // current composer. The same scroll state reaches both the button lambda and, through
            // the modifier, the scroll connection.
            Z0_2.a(androidx.compose.ui.input.nestedscroll.a_2.a(androidx.compose.ui.r_2.a, this.inputState, null), null, null, null,
                    Lambdas.remember(-1294352576, new HiddenFilesComposable(this.expanded, this.model, this.content, this.scrollState), composer), 0, 0L, 0L, null,
                    Lambdas.remember(-762028536, new ScaffoldContentLambda2(this.model, this.items, this.expanded), composer), composer, 805330944);
        } else {
            composer.R();
        }

        return Unit.INSTANCE;
    }
}
