/*
 * Holds two composable bodies, chosen by kind. Kind 0 stacks two full-width p1_2 calls in a
 * column: the first uses the f colour of the Q_2 read from T_2.a and wraps FileItemsLabel(index).
 * The second uses that scheme's a colour, is centred horizontally and wraps
 * FileItemsSection(state, selected). Each lambda goes through LambdaFactory.rememberLambda with
 * its own fixed key. Kind 1 hands selected, index and state straight to FileControlsBar.
 */
package brarara.ui

import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.p0
import androidx.compose.material3.Q_2
import androidx.compose.material3.T_2
import androidx.compose.material3.p1_2
import lambdas.LambdaFactory
import nodes.NodeUpdates

/** Composable body of the selection section; [kind] selects which body runs. */
class SectionContent private constructor(
    @JvmField val kind: Int,
    @JvmField val index: Int,
    @JvmField val state: FileBrowserState,
    @JvmField val selected: Boolean
) : Function2<Any?, Any?, Any?> {

    /**
     * Kind 0 keeps the arguments as given.
     */
    constructor(index: Int, state: FileBrowserState, selected: Boolean) :
        this(0, index, state, selected)

    /**
     * Kind 1 takes selected first and drops changed; argument order is the only thing that tells
     * the two constructors apart.
     */
    constructor(selected: Boolean, index: Int, state: FileBrowserState, changed: Int) :
        this(1, index, state, selected)

    override fun invoke(composerParam: Any?, changedParam: Any?): Any? {
        when (kind) {
            0 -> {
                val changed = changedParam as Int
                val composer = composerParam as androidx.compose.runtime.u_2
                // When O returns false, only R runs. Its arguments are the lowest bit of changed
                // and whether the two low bits differ from 2.
                if (composer.O(changed and 1, (changed and 3) != 2)) {
                    val modifier = androidx.compose.ui.r_2.a
                    val alignment = androidx.compose.ui.f_2.a
                    // Column node
                    val measurePolicy = androidx.compose.foundation.layout.q_2.a(
                        androidx.compose.foundation.layout.i_2.c,
                        alignment.getStart(), composer, 0
                    )
                    val keyHash = composer.V.hashCode()
                    val locals = composer.l()
                    val materialized = androidx.compose.ui.a_2.b(composer, modifier)
                    val node = androidx.compose.ui.node.j.a0
                    val constructor = node.getConstructor()
                    composer.Z()
                    if (composer.U) {
                        composer.k(constructor)
                    } else {
                        composer.j0()
                    }
                    androidx.compose.runtime.b_2.v(composer, measurePolicy, node.getSetMeasurePolicy())
                    androidx.compose.runtime.b_2.v(composer, locals, node.getSetResolvedCompositionLocals())
                    val setCompositeKeyHash = node.getSetCompositeKeyHash()
                    if (composer.U || composer.L() != keyHash) {
                        NodeUpdates.setKeyHash(keyHash, composer, keyHash, setCompositeKeyHash)
                    }
                    androidx.compose.runtime.b_2.v(composer, materialized, node.getSetModifier())

                    val localColorScheme = T_2.a
                    // The colour scheme is read once per p1_2 call through composer.j, and each
                    // call takes a different member of it.
                    val labelColor = (composer.j(localColorScheme) as Q_2).f
                    // p0.a is applied to both calls, so the label and the section span the
                    // column's full width.
                    val fillWidth = p0.a
                    p1_2.a(
                        modifier.then(fillWidth),
                        null,
                        labelColor,
                        0L,
                        0.0f,
                        0.0f,
                        LambdaFactory.rememberLambda(1947509600, FileItemsLabel(index), composer),
                        composer,
                        12582918,
                        122
                    )
                    val sectionColor = (composer.j(localColorScheme) as Q_2).a
                    val filled = modifier.then(fillWidth)
                    val centerHorizontally = alignment.getCenterHorizontally()
                    // Only the second call adds horizontal centring. Its flag argument is
                    // 12582912, where the first call passes 12582918.
                    p1_2.a(
                        filled.then(HorizontalAlignElement(centerHorizontally)),
                        null,
                        sectionColor,
                        0L,
                        0.0f,
                        0.0f,
                        LambdaFactory.rememberLambda(-1637334391, FileItemsSection(state, selected), composer),
                        composer,
                        12582912,
                        122
                    )
                    // p(true) follows the column opened at the top of this body.
                    composer.p(true)
                } else {
                    composer.R()
                }
            }

            else -> {
                // The flags are fixed at b_2.y(385) instead of coming from changedParam, so the
                // caller's change bits are not forwarded.
                val flags = androidx.compose.runtime.b_2.y(385)
                FileControlsBar(
                    selected,
                    index,
                    state,
                    composerParam as androidx.compose.runtime.o_2,
                    flags
                )
            }
        }
        return Unit
    }
}
