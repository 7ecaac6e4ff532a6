/*
 * Draws one of two Compose contents through invoke, chosen by the constructor used. The LoginMode
 * constructor sets variant 0: a row of Share, Hide or Unhide, Delete and Select all buttons whose
 * callbacks carry that view model. The MutableState constructor sets variant 1: a centered column
 * with an error message and hints. flag picks Hide over Unhide in the first and adds a slideshow
 * note in the second. Both branches run the same node sequence: a skip check from the changed
 * bits, measure policy, node start, property setters, children, then a closing call.
 */
package brarara.ui

import androidx.compose.foundation.layout.S_2
import androidx.compose.foundation.layout.g0_2
import androidx.compose.foundation.layout.j0_2
import androidx.compose.material3.Q_2
import androidx.compose.material3.T_2
import androidx.compose.material3.u1_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.u_2
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.text.style.TextAlign

class MediaActionsContent : Function2<Any?, Any?, Any?> {
    /**
     * 0 when built from a LoginMode, 1 when built from a message state; invoke sends every value
     * other than 0 to the message branch.
     */
    val variant: Int
    val flag: Boolean
    /**
     * Holds the LoginMode or the MutableState passed in; invoke casts it according to variant, so
     * the two must stay in step or the cast throws ClassCastException.
     */
    val target: Any

    /**
     * Message-state constructor: variant 1, and flag later decides whether the slideshow note is
     * shown.
     */
    constructor(messageState: MutableState<String?>, flag: Boolean) {
        variant = 1
        this.flag = flag
        target = messageState
    }

    /**
     * composerArg and changedArg arrive untyped and are cast to u_2 and Int; any other type throws
     * ClassCastException.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (variant) {
            0 -> {
                // Action row: share, hide or unhide, delete and select all.
                val viewModel = target as LoginMode
                val composer = composerArg as u_2
                val changed = changedArg as Int
                // shouldCompose is false only when the low two bits of changed are exactly 2, e.g.
                // changed 2 gives false while 0, 1 or 3 give true; forceFlag keeps bit 0 alone, so
                // changed 3 yields 1.
                val shouldCompose = (changed and 3) != 2
                val forceFlag = changed and 1
                if (composer.O(forceFlag, shouldCompose)) {
                    val modifier = androidx.compose.ui.r_2.a
                    // Measure policy for the button row, built from the layout arrangement value
                    // and the top alignment.
                    val measurePolicy = g0_2.a(
                        androidx.compose.foundation.layout.i_2.a,
                        androidx.compose.ui.f_2.a.getTop(),
                        composer,
                        0
                    )
                    val compositeKeyHash = composer.V.hashCode()
                    val localMap = composer.l()
                    val materializedModifier = androidx.compose.ui.a_2.b(composer, modifier)
                    val nodeCompanion = androidx.compose.ui.node.j.a0
                    val nodeFactory = nodeCompanion.getConstructor()
                    // composer.Z() is paired with the composer.p(true) that ends this branch;
                    // between them the node is created through nodeFactory when composer.U holds,
                    // and composer.j0() is called otherwise.
                    composer.Z()
                    if (composer.U) {
                        composer.k(nodeFactory)
                    } else {
                        composer.j0()
                    }
                    androidx.compose.runtime.b_2.v(composer, measurePolicy, nodeCompanion.getSetMeasurePolicy())
                    androidx.compose.runtime.b_2.v(composer, localMap, nodeCompanion.getSetResolvedCompositionLocals())
                    val setCompositeKeyHash = nodeCompanion.getSetCompositeKeyHash()
                    // compositeKeyHash, taken from composer.V.hashCode(), goes to the setter when
                    // composer.U holds or when composer.L() returns a different value.
                    if (composer.U || composer.L() != compositeKeyHash) {
                        J5.g_2.q(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    // The modifier setter runs after the measure policy, locals and key hash, and
                    // before any child is emitted; the message branch keeps the same order.
                    androidx.compose.runtime.b_2.v(composer, materializedModifier, nodeCompanion.getSetModifier())
                    // The same S_2.c call appears again after the last button, so the buttons sit
                    // between two identical entries.
                    S_2.c(composer, j0_2.a(modifier))
                    val shareIcon = Y6.b_2.l()
                    // Each callback is rebuilt only when composer.h(viewModel) returns true or the
                    // slot read through composer.L() still holds Composer.Empty; it is then
                    // written back with composer.g0, and otherwise the stored instance is reused.
                    val shareChanged = composer.h(viewModel)
                    var onShare = composer.L()
                    if (shareChanged || onShare === Composer.Empty) {
                        // Codes pair with labels as 2 Share, 3 Hide, 4 Unhide, 0 Delete and 1
                        // Select all; only the code differs between the five callbacks, all built
                        // on the same viewModel.
                        onShare = MediaActionCallback(viewModel, 2)
                        composer.g0(onShare)
                    }
                    ActionButton(shareIcon, "Share", false, onShare as () -> Unit, composer, 48)
                    // flag true shows Hide with code 3 and false shows Unhide with code 4; each
                    // branch opens with its own constant in composer.W and ends with
                    // composer.p(false), so the calls stay paired whichever branch runs.
                    if (flag) {
                        composer.W(-1692163337)
                        val hideIcon = B2.e_2.n()
                        val hideChanged = composer.h(viewModel)
                        var onHide = composer.L()
                        if (hideChanged || onHide === Composer.Empty) {
                            onHide = MediaActionCallback(viewModel, 3)
                            composer.g0(onHide)
                        }
                        ActionButton(hideIcon, "Hide", false, onHide as () -> Unit, composer, 48)
                        composer.p(false)
                    } else {
                        composer.W(-1691936913)
                        val unhideIcon = Bb.b_2.j()
                        val unhideChanged = composer.h(viewModel)
                        var onUnhide = composer.L()
                        if (unhideChanged || onUnhide === Composer.Empty) {
                            onUnhide = MediaActionCallback(viewModel, 4)
                            composer.g0(onUnhide)
                        }
                        ActionButton(unhideIcon, "Unhide", false, onUnhide as () -> Unit, composer, 48)
                        composer.p(false)
                    }
                    val deleteIcon = j5.c_2.m()
                    val deleteChanged = composer.h(viewModel)
                    var onDelete = composer.L()
                    if (deleteChanged || onDelete === Composer.Empty) {
                        onDelete = MediaActionCallback(viewModel, 0)
                        composer.g0(onDelete)
                    }
                    ActionButton(deleteIcon, "Delete", false, onDelete as () -> Unit, composer, 48)
                    composer.W(-1690932761)
                    // The select-all icon is built once and cached.
                    var selectAllIcon = I5.a_2.a
                    if (selectAllIcon == null) {
                        val dpCompanion = o1.f_2.q
                        // The builder is named Filled.SelectAll; the path calls below fall into
                        // groups, each starting with path.t and ending with path.j, and all use a
                        // solid black fill with Butt caps and Bevel joins.
                        val builder = O0.d_2("Filled.SelectAll", false)
                        val fillType = O0.y_2.c
                        val fill = SolidColor(Color.Black)
                        val strokeCap = StrokeCap.Butt.value
                        val strokeJoin = StrokeJoin.Bevel.value
                        val path = E4.r_2(2, false)
                        path.t(3.0f, 5.0f)
                        path.q(2.0f)
                        path.r(5.0f, 3.0f)
                        path.l(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                        path.j()
                        path.t(3.0f, 13.0f)
                        path.q(2.0f)
                        path.y(-2.0f)
                        path.r(3.0f, 11.0f)
                        path.y(2.0f)
                        path.j()
                        path.t(7.0f, 21.0f)
                        path.q(2.0f)
                        path.y(-2.0f)
                        path.r(7.0f, 19.0f)
                        path.y(2.0f)
                        path.j()
                        path.t(3.0f, 9.0f)
                        path.q(2.0f)
                        path.r(5.0f, 7.0f)
                        path.r(3.0f, 7.0f)
                        path.y(2.0f)
                        path.j()
                        path.t(13.0f, 3.0f)
                        path.q(-2.0f)
                        path.y(2.0f)
                        path.q(2.0f)
                        path.r(13.0f, 3.0f)
                        path.j()
                        path.t(19.0f, 3.0f)
                        path.y(2.0f)
                        path.q(2.0f)
                        path.l(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                        path.j()
                        path.t(5.0f, 21.0f)
                        path.y(-2.0f)
                        path.r(3.0f, 19.0f)
                        path.l(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                        path.j()
                        path.t(3.0f, 17.0f)
                        path.q(2.0f)
                        path.y(-2.0f)
                        path.r(3.0f, 15.0f)
                        path.y(2.0f)
                        path.j()
                        path.t(9.0f, 3.0f)
                        path.r(7.0f, 3.0f)
                        path.y(2.0f)
                        path.q(2.0f)
                        path.r(9.0f, 3.0f)
                        path.j()
                        path.t(11.0f, 21.0f)
                        path.q(2.0f)
                        path.y(-2.0f)
                        path.q(-2.0f)
                        path.y(2.0f)
                        path.j()
                        path.t(19.0f, 13.0f)
                        path.q(2.0f)
                        path.y(-2.0f)
                        path.q(-2.0f)
                        path.y(2.0f)
                        path.j()
                        path.t(19.0f, 21.0f)
                        path.l(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                        path.q(-2.0f)
                        path.y(2.0f)
                        path.j()
                        path.t(19.0f, 9.0f)
                        path.q(2.0f)
                        path.r(21.0f, 7.0f)
                        path.q(-2.0f)
                        path.y(2.0f)
                        path.j()
                        path.t(19.0f, 17.0f)
                        path.q(2.0f)
                        path.y(-2.0f)
                        path.q(-2.0f)
                        path.y(2.0f)
                        path.j()
                        path.t(15.0f, 21.0f)
                        path.q(2.0f)
                        path.y(-2.0f)
                        path.q(-2.0f)
                        path.y(2.0f)
                        path.j()
                        path.t(15.0f, 5.0f)
                        path.q(2.0f)
                        path.r(17.0f, 3.0f)
                        path.q(-2.0f)
                        path.y(2.0f)
                        path.j()
                        path.t(7.0f, 17.0f)
                        path.q(10.0f)
                        path.r(17.0f, 7.0f)
                        path.r(7.0f, 7.0f)
                        path.y(10.0f)
                        path.j()
                        path.t(9.0f, 9.0f)
                        path.q(6.0f)
                        path.y(6.0f)
                        path.r(9.0f, 15.0f)
                        path.r(9.0f, 9.0f)
                        path.j()
                        // The path data accumulated in path.a is handed to the builder with the
                        // fill and stroke settings, then builder.b() yields the icon written into
                        // the cache field.
                        O0.d_2.a(builder, path.a, fillType, fill, strokeCap, strokeJoin)
                        selectAllIcon = builder.b()
                        I5.a_2.a = selectAllIcon
                    }
                    val selectAllChanged = composer.h(viewModel)
                    var onSelectAll = composer.L()
                    if (selectAllChanged || onSelectAll === Composer.Empty) {
                        onSelectAll = MediaActionCallback(viewModel, 1)
                        composer.g0(onSelectAll)
                    }
                    // Select all is emitted between composer.W(-1690932761) and the
                    // composer.p(false) just below.
                    ActionButton(selectAllIcon, "Select all", false, onSelectAll as () -> Unit, composer, 48)
                    composer.p(false)
                    S_2.c(composer, j0_2.a(modifier))
                    // Matches the composer.Z() call at the start of this branch.
                    composer.p(true)
                } else {
                    // Reached when composer.O returns false; no children are emitted and no
                    // callbacks are created.
                    composer.R()
                }
            }
            else -> {
                // Playback error message, with a note when a slideshow is running.
                val messageState: State<*> = target as MutableState<*>
                val composer = composerArg as u_2
                val changed = changedArg as Int
                val shouldCompose = (changed and 3) != 2
                val forceFlag = changed and 1
                if (composer.O(forceFlag, shouldCompose)) {
                    val centerHorizontally = androidx.compose.ui.f_2.a.getCenterHorizontally()
                    val arrangement = androidx.compose.foundation.layout.i_2.a
                    val dpCompanion = o1.f_2.q
                    val alignment = G0.e_2(14)
                    // Spacing and horizontal centering are combined into the column's measure
                    // policy built below.
                    val spacing = androidx.compose.foundation.layout.g_2(8, true, alignment)
                    val modifier = androidx.compose.ui.r_2.a
                    val measurePolicy = androidx.compose.foundation.layout.q_2.a(
                        spacing,
                        centerHorizontally,
                        composer,
                        54
                    )
                    val compositeKeyHash = composer.V.hashCode()
                    val localMap = composer.l()
                    val materializedModifier = androidx.compose.ui.a_2.b(composer, modifier)
                    val nodeCompanion = androidx.compose.ui.node.j.a0
                    val nodeFactory = nodeCompanion.getConstructor()
                    composer.Z()
                    if (composer.U) {
                        composer.k(nodeFactory)
                    } else {
                        composer.j0()
                    }
                    androidx.compose.runtime.b_2.v(composer, measurePolicy, nodeCompanion.getSetMeasurePolicy())
                    androidx.compose.runtime.b_2.v(composer, localMap, nodeCompanion.getSetResolvedCompositionLocals())
                    val setCompositeKeyHash = nodeCompanion.getSetCompositeKeyHash()
                    if (composer.U || composer.L() != compositeKeyHash) {
                        J5.g_2.q(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    androidx.compose.runtime.b_2.v(composer, materializedModifier, nodeCompanion.getSetModifier())
                    val value = messageState.value as String?
                    val message = value ?: "Failed to play video"
                    u1_2.b(
                        message, null, 0L, b.a_2.q(14), null, 0L,
                        TextAlign.Center, 0L, 0, false, 0, 0, null, composer,
                        3072, 0, 130550
                    )
                    // The hint and the slideshow note both pass b.a_2.q(12) and the color field s
                    // read via T_2.a, while the main message passes b.a_2.q(14) and no explicit
                    // color (0L).
                    val hintSize = b.a_2.q(12)
                    val colorSchemeLocal = T_2.a
                    u1_2.b(
                        "You can try playing this video in an external player.", null,
                        (composer.j(colorSchemeLocal) as Q_2).s, hintSize,
                        null, 0L, TextAlign.Center, 0L, 0, false, 0, 0,
                        null, composer, 3078, 0, 130546
                    )
                    // flag true adds the slideshow note; the false branch still calls composer.W
                    // with its own constant, so the single composer.p(false) after the if follows
                    // a composer.W call on either path.
                    if (flag) {
                        composer.W(1369802321)
                        val noteSize = b.a_2.q(12)
                        u1_2.b(
                            "The slideshow will continue to the next item.", null,
                            (composer.j(colorSchemeLocal) as Q_2).s, noteSize, null,
                            0L, TextAlign.Center, 0L, 0, false, 0, 0,
                            null, composer, 3078, 0, 130546
                        )
                    } else {
                        composer.W(1356913947)
                    }
                    composer.p(false)
                    // Matches the composer.Z() call that began this node.
                    composer.p(true)
                } else {
                    // Skipped path: none of the texts are emitted.
                    composer.R()
                }
            }
        }
        return Unit
    }

    /**
     * View-model constructor: variant 0, with flag true for Hide and false for Unhide.
     */
    constructor(viewModel: LoginMode, flag: Boolean) {
        variant = 0
        target = viewModel
        this.flag = flag
    }
}
