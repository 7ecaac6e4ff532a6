/*
 * Two constants: a float cardWidth of 80 and an integer maxLines of 10.
 */
package app.theme2;

import androidx.compose.ui.unit.Dp;

import app.units.DpHolder;

public abstract class Sizes {
    static {
        float baseSize = BaseSizes.primarySize;
        Dp.Companion dpCompanion = DpHolder.companion;
    }

    public static final float cardWidth = 80f;

    public static final int maxLines = 10;
}
