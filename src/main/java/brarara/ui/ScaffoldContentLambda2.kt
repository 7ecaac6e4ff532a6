/*
 * Composes the scaffold body. It emits one layout node whose modifier applies the scaffold padding
 * and whose measure policy centres its child. Inside it, p1_2.a receives a colour read from a
 * composition local and, as content, a BraraRaListContent built from the view model, rows and
 * select-mode flag. Only paddingValues is tracked for skipping; viewModel, items and selectMode
 * are fixed at construction, so new values need a new instance. The node is emitted by hand, so
 * startReusableNode and endNode must stay paired.
 */
package brarara.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.p0
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Q_2
import androidx.compose.material3.p1_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import app.media3.TreeRow

class ScaffoldContentLambda2(
    val viewModel: BraraRaViewModel,
    val items: ArrayList<TreeRow>,
    val selectMode: Boolean
) : (PaddingValues, Composer, Int) -> Unit {

    override fun invoke(paddingValues: PaddingValues, composer: Composer, changed: Int) {
        val composerImpl = composer as ComposerImpl
        var dirty = changed
        // Only the paddingValues slot (bits 1–2) is checked: 4 means changed, 2 unchanged.
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composerImpl.changed(paddingValues)) 4 else 2)
        }
        // 0x13 masks that slot, the 16 bit and bit 1. The value 18 (2 + 16) means unchanged
        // padding and allows skipping.
        if (composerImpl.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
            // Centred box around the padded surface
            val modifier = Modifier.padding(paddingValues).then(p0.c)
            val measurePolicy = androidx.compose.foundation.layout.l_2.d(Alignment.Center, false)
            val compositeKeyHash = composerImpl.compositeKeyHashCode.hashCode()
            val localMap = composerImpl.currentCompositionLocalMap
            val materializedModifier = androidx.compose.ui.a_2.b(composerImpl, modifier)
            val constructor = ComposeUiNode.Constructor
            composerImpl.startReusableNode()
            // On first composition the node is created from the constructor; on recomposition the
            // existing node is reused.
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor)
            } else {
                composerImpl.useNode()
            }
            val setCompositeKeyHash = d6.j.n(ComposeUiNode.Companion, composerImpl, measurePolicy, composerImpl, localMap)
            // J5.g_2.q runs only for a new node or when the remembered hash differs from the
            // current one.
            if (composerImpl.inserting || composerImpl.rememberedValue() != compositeKeyHash) {
                J5.g_2.q(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
            }
            androidx.compose.runtime.b_2.v(composerImpl, materializedModifier, ComposeUiNode.SetModifier)
            // Casts the consumed composition local to Q_2 and uses its n field as the colour.
            val color = (composerImpl.consume(androidx.compose.material3.T_2.a) as Q_2).n
            p1_2.a(
                Modifier.then(p0.b),
                null,
                color,
                0L,
                0.0f,
                0.0f,
                F0.j.d(-1162607673, BraraRaListContent(viewModel, items, selectMode), composerImpl),
                composerImpl,
                12582918,
                122
            )
            // Closes the node opened by startReusableNode on both the insert and the reuse path.
            composerImpl.endNode()
        } else {
            composerImpl.skipToGroupEnd()
        }
    }
}
