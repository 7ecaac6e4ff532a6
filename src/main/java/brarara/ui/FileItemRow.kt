/*
 * Draws one file entry as a row: a leading image, then a column with the file name above an inner
 * row of title and subtitle, and finally the content lambda when showAction is true. The leading
 * image is the bitmap held in bitmapState when it has a value, and the vector icon otherwise, so a
 * row whose bitmap has not arrived yet shows the icon. invoke builds three nested layout nodes:
 * the outer row, the column and the inner row. Each node repeats the same steps: measure policy,
 * resolved locals, composite key hash, then modifier. Only after that are its children emitted.
 */
package brarara.ui

import androidx.compose.foundation.layout.S_2
import androidx.compose.foundation.layout.VerticalAlignElement
import androidx.compose.foundation.layout.g0_2
import androidx.compose.foundation.layout.j0_2
import androidx.compose.foundation.layout.p0
import androidx.compose.foundation.o0
import androidx.compose.material3.B1_2
import androidx.compose.material3.C1_2
import androidx.compose.material3.u1_2
import androidx.compose.material3.x0_2
import androidx.compose.runtime.h0_2
import androidx.compose.runtime.i1_2
import bitmaps.BitmapPainters
import lambdas.RestartableLambda
import model.FileEntry
import nodes.NodeUpdates
import painting.PainterBase
import vectors.VectorIcon

/** Row showing a file's thumbnail or icon, its name and details, and optional trailing content. */
class FileItemRow(
    @JvmField val icon: VectorIcon,
    @JvmField val showAction: Boolean,
    @JvmField val content: RestartableLambda,
    @JvmField val bitmapState: h0_2,
    @JvmField val file: FileEntry,
    @JvmField val clickable: o0,
    @JvmField val title: String?,
    @JvmField val subtitle: String?
) : Function2<Any?, Any?, Any?> {

    /**
     * Runs the row body. changedParam carries the change bits passed in by the caller.
     */
    override fun invoke(composerParam: Any?, changedParam: Any?): Any? {
        val changed = changedParam as Int
        // The same ThumbnailSize sizes both the bitmap and the icon, so the row keeps one image
        // height whichever branch runs.
        val size = ThumbnailSize
        val composer = composerParam as androidx.compose.runtime.u_2
        // When O returns false, the whole body is skipped and only R runs. Its arguments are the
        // lowest bit of changed and whether the two low bits differ from 2. For example, changed =
        // 2 gives O(0, false).
        if (composer.O(changed and 1, (changed and 3) != 2)) {
            val modifier = androidx.compose.ui.r_2.a
            // The 4f spacing pads the outer row through S_2.i and pads the leading image again
            // inside it.
            val spacing = 4f
            val paddingModifier = S_2.i(modifier, spacing)
            val horizontalArrangement = androidx.compose.foundation.layout.i_2.a
            val alignment = androidx.compose.ui.f_2.a
            // outer Row node
            val rowPolicy = g0_2.a(horizontalArrangement, alignment.getTop(), composer, 0)
            // The hash of composer.V is the key written to the node below. The column and inner
            // row later take their own copies at the same point.
            val keyHash = composer.V.hashCode()
            val locals = composer.l()
            val materialized = androidx.compose.ui.a_2.b(composer, paddingModifier)
            val node = androidx.compose.ui.node.j.a0
            val constructor = node.getConstructor()
            composer.Z()
            // The node is built from its constructor only when U is set; otherwise j0 is called
            // instead.
            if (composer.U) {
                composer.k(constructor)
            } else {
                composer.j0()
            }
            androidx.compose.runtime.b_2.v(composer, rowPolicy, node.getSetMeasurePolicy())
            androidx.compose.runtime.b_2.v(composer, locals, node.getSetResolvedCompositionLocals())
            val setCompositeKeyHash = node.getSetCompositeKeyHash()
            // The key hash goes through NodeUpdates.setKeyHash when U is set or when L returns a
            // different value, so an unchanged key is not rewritten.
            if (composer.U || composer.L() != keyHash) {
                NodeUpdates.setKeyHash(keyHash, composer, keyHash, setCompositeKeyHash)
            }
            androidx.compose.runtime.b_2.v(composer, materialized, node.getSetModifier())

            val imageState: i1_2 = bitmapState
            // This null check on the bitmap state's value picks the branch. Each branch opens with
            // W and its own key, so the two layouts do not share a group.
            if (imageState.value as androidx.compose.ui.graphics.f_2? != null) {
                composer.W(-23185279)
                val bitmapValue = (imageState.value as androidx.compose.ui.graphics.f_2?)!!
                val sized = p0.d(S_2.i(modifier, spacing), size)
                val centerVertically = alignment.getCenterVertically()
                val verticalAlignment = sized.then(VerticalAlignElement(centerVertically))
                val center = alignment.getCenter()
                val fit = androidx.compose.ui.layout.m_2.a.getFit()
                val filterQuality = androidx.compose.ui.graphics.drawscope.d_2.W.getDefaultFilterQuality_f_v9h1I()
                // The painter is cached. It is rebuilt with BitmapPainters.create only when f
                // reports the bitmap as changed or L returns the empty value of o_2.a. The new
                // painter is handed to g0, so later passes reuse it while the bitmap stays the
                // same.
                val invalid = composer.f(bitmapValue)
                var painter = composer.L()
                if (invalid || painter == androidx.compose.runtime.o_2.a.getEmpty()) {
                    painter = BitmapPainters.create(bitmapValue, filterQuality)
                    composer.g0(painter)
                }
                // The painter is drawn centred with the Fit content scale inside the ThumbnailSize
                // box, so its aspect ratio is kept within that size.
                androidx.compose.foundation.v_2.b(painter as PainterBase, verticalAlignment, center, fit, composer, 48)
                composer.p(false)
            } else {
                composer.W(-22844124)
                val sized = p0.d(S_2.i(modifier, spacing), size)
                val centerVertically = alignment.getCenterVertically()
                val verticalAlignment = sized.then(VerticalAlignElement(centerVertically))
                // In the fallback, the vector icon gets the content description "file" and the
                // same sized, vertically centred modifier as the bitmap.
                x0_2.b(icon, "file", verticalAlignment, 0L, composer, 48, 8)
                composer.p(false)
            }

            // Column node holding the name and the details row
            val columnPolicy = androidx.compose.foundation.layout.q_2.a(
                androidx.compose.foundation.layout.i_2.c,
                alignment.getStart(), composer, 0
            )
            // The column repeats the outer row's node setup with a plain modifier. The hash is
            // taken again here, after the image, instead of reusing keyHash.
            val columnKeyHash = composer.V.hashCode()
            val columnLocals = composer.l()
            val columnModifier = androidx.compose.ui.a_2.b(composer, modifier)
            val columnConstructor = node.getConstructor()
            composer.Z()
            if (composer.U) {
                composer.k(columnConstructor)
            } else {
                composer.j0()
            }
            androidx.compose.runtime.b_2.v(composer, columnPolicy, node.getSetMeasurePolicy())
            androidx.compose.runtime.b_2.v(composer, columnLocals, node.getSetResolvedCompositionLocals())
            val columnSetKeyHash = node.getSetCompositeKeyHash()
            if (composer.U || composer.L() != columnKeyHash) {
                NodeUpdates.setKeyHash(columnKeyHash, composer, columnKeyHash, columnSetKeyHash)
            }
            androidx.compose.runtime.b_2.v(composer, columnModifier, node.getSetModifier())

            val fileName = file.name
            val style = (composer.j(C1_2.a) as B1_2).j_2
            // The file name is the only text given the clickable field, passed through v_2.j
            // together with false. It uses the j_2 style read from C1_2.
            u1_2.b(
                fileName, androidx.compose.foundation.v_2.j(modifier, clickable, false), 0L, 0L, null, 0L, null, 0L, 0,
                false, 1, 0, style, composer, 0, 3072, 57340
            )

            // inner Row node with the title and subtitle
            val innerRowPolicy = g0_2.a(horizontalArrangement, alignment.getTop(), composer, 0)
            val innerKeyHash = composer.V.hashCode()
            val innerLocals = composer.l()
            val innerModifier = androidx.compose.ui.a_2.b(composer, modifier)
            val innerConstructor = node.getConstructor()
            composer.Z()
            if (composer.U) {
                composer.k(innerConstructor)
            } else {
                composer.j0()
            }
            androidx.compose.runtime.b_2.v(composer, innerRowPolicy, node.getSetMeasurePolicy())
            androidx.compose.runtime.b_2.v(composer, innerLocals, node.getSetResolvedCompositionLocals())
            val innerSetKeyHash = node.getSetCompositeKeyHash()
            if (composer.U || composer.L() != innerKeyHash) {
                NodeUpdates.setKeyHash(innerKeyHash, composer, innerKeyHash, innerSetKeyHash)
            }
            androidx.compose.runtime.b_2.v(composer, innerModifier, node.getSetModifier())

            // title is forced non-null, so a row built with a null title throws
            // NullPointerException here. subtitle is passed as it is and may be null.
            val savedValue = title!!
            u1_2.b(
                savedValue, j0_2.a(modifier), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                composer, 0, 0, 131068
            )
            u1_2.b(
                subtitle, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                composer, 0, 0, 131070
            )
            // These two p(true) calls follow the inner row and the column, in that order, before
            // the optional trailing content.
            composer.p(true)
            composer.p(true)
            // Each side calls W with a different key, so showing or hiding the content changes the
            // group structure. content receives the composer with 0 as its change bits.
            if (showAction) {
                composer.W(-22075603)
                content(composer, 0)
            } else {
                composer.W(-29125933)
            }
            composer.p(false)
            // This last p(true) comes after the content branch and matches the outer row opened at
            // the top.
            composer.p(true)
        } else {
            // The skip branch emits nothing new and calls R.
            composer.R()
        }
        return Unit
    }
}
