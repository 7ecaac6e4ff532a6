/*
 * Draws five icon buttons in a composable scope and reports a tap by calling listener with the
 * button's index, 0 to 4 in drawing order. The invoke method runs its body only when shouldExecute
 * allows it. For four of the buttons, the vector is built on first use and kept in a static field,
 * so later compositions reuse it. The first icon comes straight from FeatureChecker.icon(). Each
 * click lambda lives in the composer's remembered slots, so the five rememberedValue reads must
 * keep this order.
 */
package app.media.pager

import androidx.compose.foundation.layout.j0_2
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.unit.Dp
import app.util.AppUtils
import buttons.ImageBottomBarContentKt
import com.google.android.gms.internal.auth.K_2
import app.compat2.CompatHelpers
import features.FeatureChecker
import paths.PathBuilder
import res.Resources_androidKt
import settings.AppSettingsFetcher
import units.DpHolder
import vector.CurveToNode
import vector.ImageVector
import vector.VectorBuilder
import vector.VectorDefaults
import kotlin.jvm.functions.Function3

/**
 * Holds the tap callback and the flag passed to the last two buttons. An instance is itself the
 * composable body, taking the scope, the composer and the change flags.
 */
public class ImageBottomBarContent(
    public val listener: Function1<Int, Unit>,
    public val enabled: Boolean
) : Function3<j0_2, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    public override operator fun invoke(
        scope: j0_2,
        composer: Composer,
        changed: Int
    ) {
        // When shouldExecute returns false, the else branch skips the whole group, so no icon is
        // built and no remembered slot is read.
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            val firstIcon: ImageVector = FeatureChecker.icon()
            val firstLabel: String = Resources_androidKt.stringResource(composer, 2132017895)
            val firstChanged = composer.changed(listener)
            var firstClick: Any? = composer.rememberedValue()
            // rememberedValue gives the lambda stored in this slot on an earlier pass, or
            // Composer.Empty on the first pass. A new lambda is stored when the slot is empty or
            // listener changed, so a stale lambda never calls a replaced listener.
            if (firstChanged || firstClick === Composer.Empty) {
                firstClick = { listener.invoke(0) }
                composer.updateRememberedValue(firstClick)
            }
            // A tap on this button calls listener with 0.
            ImageBottomBarContentKt.IconButton(firstIcon, firstLabel, null, false, firstClick as () -> Unit, composer, 0, 12)

            // Each icon is built once and then cached in a static field.
            var slideshowIcon: ImageVector? = AppUtils.instance
            // Null means no earlier composition has built this vector yet. The new vector is
            // written back at the end of the block.
            if (slideshowIcon == null) {
                val dpUnits: Dp.Companion = DpHolder.companion
                val builder = VectorBuilder("Filled.Slideshow", false)
                val fillType = VectorDefaults.fillType
                val fill = SolidColor(Color.Black)
                val strokeCap = StrokeCap.Butt
                val strokeJoin = StrokeJoin.Bevel
                val path = PathBuilder(2, false)
                // The first subpath is a triangle: from (10,8) down 8 to (10,16), then to (15,12)
                // and back to (10,8).
                path.moveTo(10.0f, 8.0f)
                path.verticalLineToRelative(8.0f)
                path.lineToRelative(5.0f, -4.0f)
                path.lineToRelative(-5.0f, -4.0f)
                path.close()
                // The second subpath is a frame from (3,3) to (21,21) with corners curved by 2
                // units. The third subpath is a plain rectangle from (5,5) to (19,19).
                path.moveTo(19.0f, 3.0f)
                path.lineTo(5.0f, 3.0f)
                path.curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                path.verticalLineToRelative(14.0f)
                path.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                path.horizontalLineToRelative(14.0f)
                path.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                path.lineTo(21.0f, 5.0f)
                path.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                path.close()
                path.moveTo(19.0f, 19.0f)
                path.lineTo(5.0f, 19.0f)
                path.lineTo(5.0f, 5.0f)
                path.horizontalLineToRelative(14.0f)
                path.verticalLineToRelative(14.0f)
                path.close()
                VectorBuilder.addPath(builder, path.nodes, fillType, fill, strokeCap, strokeJoin)
                slideshowIcon = builder.build()
                AppUtils.instance = slideshowIcon
            }
            val slideshowLabel: String = Resources_androidKt.stringResource(composer, 2132017904)
            val slideshowChanged = composer.changed(listener)
            var slideshowClick: Any? = composer.rememberedValue()
            if (slideshowChanged || slideshowClick === Composer.Empty) {
                slideshowClick = { listener.invoke(1) }
                composer.updateRememberedValue(slideshowClick)
            }
            // A tap on this button calls listener with 1.
            ImageBottomBarContentKt.IconButton(slideshowIcon, slideshowLabel, null, false, slideshowClick as () -> Unit, composer, 0, 12)

            var folderIcon: ImageVector? = K_2.c
            if (folderIcon == null) {
                val dpUnits: Dp.Companion = DpHolder.companion
                val builder = VectorBuilder("Outlined.Folder", false)
                val fillType = VectorDefaults.fillType
                val fill = SolidColor(Color.Black)
                val strokeCap = StrokeCap.Butt
                val strokeJoin = StrokeJoin.Bevel
                val path = PathBuilder(2, false)
                // The inner outline runs from (9.17,6) on a 2-unit slope to (11.17,8), across to
                // x=20, down to y=18, back to x=4 and up to (4,6). It ends at its start without a
                // close call.
                path.moveTo(9.17f, 6.0f)
                path.lineToRelative(2.0f, 2.0f)
                path.horizontalLineTo(20.0f)
                path.verticalLineToRelative(10.0f)
                path.horizontalLineTo(4.0f)
                path.verticalLineTo(6.0f)
                path.horizontalLineToRelative(5.17f)
                path.moveTo(10.0f, 4.0f)
                path.horizontalLineTo(4.0f)
                path.curveToRelative(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
                path.lineTo(2.0f, 18.0f)
                path.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                path.horizontalLineToRelative(16.0f)
                path.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                path.verticalLineTo(8.0f)
                path.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                // This is the tab edge: left 8 from (20,6) to (12,6), then diagonally to (10,4),
                // where the outer shape began.
                path.horizontalLineToRelative(-8.0f)
                path.lineToRelative(-2.0f, -2.0f)
                path.close()
                VectorBuilder.addPath(builder, path.nodes, fillType, fill, strokeCap, strokeJoin)
                folderIcon = builder.build()
                K_2.c = folderIcon
            }
            val folderLabel: String = Resources_androidKt.stringResource(composer, 2132017651)
            val folderChanged = composer.changed(listener)
            var folderClick: Any? = composer.rememberedValue()
            if (folderChanged || folderClick === Composer.Empty) {
                folderClick = { listener.invoke(2) }
                composer.updateRememberedValue(folderClick)
            }
            // A tap on this button calls listener with 2.
            ImageBottomBarContentKt.IconButton(folderIcon, folderLabel, null, false, folderClick as () -> Unit, composer, 0, 12)

            var cropIcon: ImageVector? = CompatHelpers.sharedHolder
            if (cropIcon == null) {
                val dpUnits: Dp.Companion = DpHolder.companion
                val builder = VectorBuilder("Filled.Crop", false)
                val fillType = VectorDefaults.fillType
                val fill = SolidColor(Color.Black)
                val strokeCap = StrokeCap.Butt
                val strokeJoin = StrokeJoin.Bevel
                val path = PathBuilder(2, false)
                // The upper-right arm runs from (17,15) right to (19,15), up to y=7, around a
                // curve to (17,5), left to x=9, down to y=7, and back along x=17.
                path.moveTo(17.0f, 15.0f)
                path.horizontalLineToRelative(2.0f)
                path.verticalLineTo(7.0f)
                path.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                path.horizontalLineTo(9.0f)
                path.verticalLineToRelative(2.0f)
                path.horizontalLineToRelative(8.0f)
                path.verticalLineToRelative(8.0f)
                path.close()
                // The lower-left arm runs up from (7,17) to y=1 and back down along x=5, with a
                // stub out to x=1. It then turns into a bottom bar spanning y=17 to 19 out to
                // x=23, with a stub down to y=23 at x=17 to 19.
                path.moveTo(7.0f, 17.0f)
                path.verticalLineTo(1.0f)
                path.horizontalLineTo(5.0f)
                path.verticalLineToRelative(4.0f)
                path.horizontalLineTo(1.0f)
                path.verticalLineToRelative(2.0f)
                path.horizontalLineToRelative(4.0f)
                path.verticalLineToRelative(10.0f)
                path.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                path.horizontalLineToRelative(10.0f)
                path.verticalLineToRelative(4.0f)
                path.horizontalLineToRelative(2.0f)
                path.verticalLineToRelative(-4.0f)
                path.horizontalLineToRelative(4.0f)
                path.verticalLineToRelative(-2.0f)
                path.horizontalLineTo(7.0f)
                path.close()
                VectorBuilder.addPath(builder, path.nodes, fillType, fill, strokeCap, strokeJoin)
                cropIcon = builder.build()
                CompatHelpers.sharedHolder = cropIcon
            }
            val cropLabel: String = Resources_androidKt.stringResource(composer, 2132017371)
            val cropChanged = composer.changed(listener)
            var cropClick: Any? = composer.rememberedValue()
            if (cropChanged || cropClick === Composer.Empty) {
                cropClick = { listener.invoke(3) }
                composer.updateRememberedValue(cropClick)
            }
            // The enabled flag is read only here; the rotate call below reuses the same local.
            val enabled: Boolean = this.enabled
            // A tap on this button calls listener with 3.
            ImageBottomBarContentKt.IconButton(cropIcon, cropLabel, null, enabled, cropClick as () -> Unit, composer, 0, 4)

            var rotateIcon: ImageVector? = AppSettingsFetcher.rotateIcon
            if (rotateIcon == null) {
                val dpUnits: Dp.Companion = DpHolder.companion
                val builder = VectorBuilder("Filled.Rotate90DegreesCw", false)
                val fillType = VectorDefaults.fillType
                val fill = SolidColor(Color.Black)
                val strokeCap = StrokeCap.Butt
                val strokeJoin = StrokeJoin.Bevel
                val path = PathBuilder(2, false)
                // The arc starts at (4.64,19.37) and sweeps around the left side through relative
                // curves. The second CurveToNode below brings it back to this point.
                path.moveTo(4.64f, 19.37f)
                path.curveToRelative(3.03f, 3.03f, 7.67f, 3.44f, 11.15f, 1.25f)
                path.lineToRelative(-1.46f, -1.46f)
                path.curveToRelative(-2.66f, 1.43f, -6.04f, 1.03f, -8.28f, -1.21f)
                path.curveToRelative(-2.73f, -2.73f, -2.73f, -7.17f, 0.0f, -9.9f)
                // This absolute curve is added straight to the node list instead of through a
                // builder method, and it ends at (11,6.03).
                val curve = CurveToNode(7.42f, 6.69f, 9.21f, 6.03f, 11.0f, 6.03f)
                // addPath below takes this nodes value, not a fresh read of path.nodes.
                val nodes = path.nodes
                nodes.add(curve)
                // From (11,6.03) the arrowhead goes down to (11,9), then to (15,5) and to (11,1),
                // then down 3.01 to (11,4.01).
                path.verticalLineTo(9.0f)
                path.lineToRelative(4.0f, -4.0f)
                path.lineToRelative(-4.0f, -4.0f)
                path.verticalLineToRelative(3.01f)
                path.curveToRelative(-2.3f, 0.0f, -4.61f, 0.87f, -6.36f, 2.63f)
                // This curve ends at (4.64,19.37), the subpath's starting point, just before
                // close.
                nodes.add(CurveToNode(1.12f, 10.15f, 1.12f, 15.85f, 4.64f, 19.37f))
                path.close()
                // This draws a diamond centred at (17,13) with corners at (11,13), (17,19),
                // (23,13) and (17,7).
                path.moveTo(11.0f, 13.0f)
                path.lineToRelative(6.0f, 6.0f)
                path.lineToRelative(6.0f, -6.0f)
                path.lineToRelative(-6.0f, -6.0f)
                path.lineTo(11.0f, 13.0f)
                path.close()
                VectorBuilder.addPath(builder, nodes, fillType, fill, strokeCap, strokeJoin)
                rotateIcon = builder.build()
                AppSettingsFetcher.rotateIcon = rotateIcon
            }
            val rotateLabel: String = Resources_androidKt.stringResource(composer, 2132017838)
            val rotateChanged = composer.changed(listener)
            var rotateClick: Any? = composer.rememberedValue()
            if (rotateChanged || rotateClick === Composer.Empty) {
                rotateClick = { listener.invoke(4) }
                composer.updateRememberedValue(rotateClick)
            }
            // A tap on this button calls listener with 4.
            ImageBottomBarContentKt.IconButton(rotateIcon, rotateLabel, null, enabled, rotateClick as () -> Unit, composer, 0, 4)
        } else {
            // Skipping keeps the buttons and remembered lambdas from the last run unchanged.
            composer.skipToGroupEnd()
        }
    }
}
