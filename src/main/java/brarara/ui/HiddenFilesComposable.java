/*
 * Packs three composable bodies into one Function2 class, and the kind field picks which one
 * invoke runs. The fields first, second and action are untyped, and each branch casts them to its
 * own types. Kind 0 calls ActionButton with an icon, a label, the visible flag and a callback.
 * Kind 1, set only by the four-argument constructor, draws a button through s0_2.a. Any other kind
 * calls FileItem with a modifier, a tree row and a content lambda.
 */
package brarara.ui;

import androidx.compose.foundation.layout.S_2;
import androidx.compose.material3.Q_2;
import androidx.compose.material3.T_2;
import androidx.compose.material3.s0_2;
import androidx.compose.runtime.b1_2;
import androidx.compose.runtime.b_2;
import androidx.compose.runtime.h0_2;
import androidx.compose.runtime.o_2;
import androidx.compose.runtime.u_2;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.r_2;
import androidx.compose.ui.unit.Dp$Companion;
import composition.RestartableLambda;
import icons.VectorIcon;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.media3.TreeRow;
import shape.CornerShapes;
import units.DpValues;

public final class HiddenFilesComposable implements Function2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final boolean visible;
    public final Function action;

    /**
     * Used for kind 0 and the default branch. The objects passed must have the types that branch
     * casts to, or invoke throws ClassCastException.
     */
    public HiddenFilesComposable(Object first, Object second, boolean visible, Function action, int flags, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.visible = visible;
        this.action = action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                VectorIcon style = (VectorIcon) this.first;
                String name = (String) this.second;
                Function0 callback = (Function0) this.action;
                o_2 composer = (o_2) obj;
                ((Number) obj2).intValue();
                FileComposablesKt.ActionButton(style, name, this.visible, callback, composer, b_2.y(49));
                return Unit.INSTANCE;
            }

            case 1: {
                BraraRaViewModel viewModel = (BraraRaViewModel) this.first;
                Function0 callback = (Function0) this.action;
                h0_2 stateProvider = (h0_2) this.second;
                int changed = ((Number) obj2).intValue();
                u_2 composer = (u_2) obj;
                // The body runs only when O returns true; otherwise R skips the group. O gets the
                // lowest bit of changed and whether the low two bits differ from 2, so changed = 2
                // passes false and changed = 3 passes true.
                if (composer.O(changed & 1, (changed & 3) != 2)) {
                    // The button is drawn only if visible is set and the view model's
                    // isFolderSelectMode state reads false. That state is read during composition.
                    if (this.visible && !(Boolean) ((b1_2) viewModel.isFolderSelectMode).getValue()) {
                        // Each branch opens a group with its own key, so the single p(false) below
                        // closes whichever group was opened. Dropping either W call would leave
                        // the groups unbalanced.
                        composer.W(158890795);
                        Modifier$Companion modifier = r_2.a;
                        // L returns the cached slot value. Only when it equals the empty sentinel
                        // is a new StateUpdateLambda built and stored with g0, so later passes
                        // reuse the same instance.
                        Object remembered = composer.L();
                        if (remembered == o_2.a.getEmpty()) {
                            remembered = new StateUpdateLambda(stateProvider, 0);
                            composer.g0(remembered);
                        }
                        // The offset modifier is driven by the remembered lambda, which is built
                        // around stateProvider.
                        r_2 offsetModifier = S_2.g(modifier, (Function1) remembered);
                        // The colour is field f of the Q_2 value read through j(T_2.a).
                        long color = ((Q_2) composer.j(T_2.a)).f;
                        Dp$Companion dp = DpValues.Companion;
                        s0_2.a(callback, offsetModifier, CornerShapes.percent(48), color, 0L, null, composer, 12582912);
                    } else {
                        composer.W(146141890);
                    }
                    composer.p(false);
                } else {
                    composer.R();
                }

                return Unit.INSTANCE;
            }

            default: {
                r_2 modifier = (r_2) this.first;
                TreeRow treeRow = (TreeRow) this.second;
                RestartableLambda content = (RestartableLambda) this.action;
                o_2 composer = (o_2) obj;
                ((Number) obj2).intValue();
                FileComposablesKt.FileItem(modifier, treeRow, this.visible, content, composer, b_2.y(3073));
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * The only path that sets kind 1. The view model goes into first, the h0_2 state into second
     * and the click callback into action, matching the casts in case 1.
     */
    public HiddenFilesComposable(boolean visible, BraraRaViewModel viewModel, Function0 callback, h0_2 state) {
        this.kind = 1;
        this.visible = visible;
        this.first = viewModel;
        this.action = callback;
        this.second = state;
    }
}
