/*
 * A single integer constant, zeroOffset, equal to 0.
 */
package app.theme2;

import androidx.compose.ui.unit.Dp;

import app.units.DpHolder;

public abstract class Offsets {
    public static final int zeroOffset = 0;

    static {
        float baseSize = BaseSizes.primarySize;
        Dp.Companion dpCompanion = DpHolder.companion;
    }
}
