/*
 * Spacing constants: smallGap and wideGap both copy mediumGap's 4, and largeGap is the integer 32.
 */
package app.theme2;

import androidx.compose.ui.unit.Dp;

import app.units.DpHolder;

public abstract class Gaps {
    static {
        Dp.Companion dpCompanion = DpHolder.companion;
    }

    public static final float mediumGap = 4f;

    public static final float smallGap = mediumGap;

    public static final int largeGap = 32;
    public static final float wideGap = smallGap;
}
