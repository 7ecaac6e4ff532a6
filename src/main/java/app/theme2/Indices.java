/*
 * A single integer constant, zeroIndex, equal to 0.
 */
package app.theme2;

import androidx.compose.ui.unit.Dp;

import app.units.DpHolder;

public abstract class Indices {
    public static final int zeroIndex = 0;

    static {
        float baseSize = BaseSizes.primarySize;
        Dp.Companion dpCompanion = DpHolder.companion;
    }
}
