/*
 * Padding constants. halfPadding takes BaseSizes.primarySize, unitPadding, spacing and
 * mediumPadding copy it down a chain, and widePadding takes BaseSizes.secondarySize. The other
 * four are integers: 5, 10 and two of 18.
 */
package app.theme2;

import androidx.compose.ui.unit.Dp;

import app.units.DpHolder;

public abstract class Paddings {
    public static final float halfPadding = BaseSizes.primarySize;

    static {
        Dp.Companion dpCompanion = DpHolder.companion;
    }

    public static final int tinyPadding = 5;
    public static final int compactPadding = 18;

    public static final float unitPadding = halfPadding;

    public static final int roomyPadding = 18;

    public static final float spacing = unitPadding;
    public static final float widePadding = BaseSizes.secondarySize;

    public static final int smallPadding = 10;

    public static final float mediumPadding = spacing;
}
