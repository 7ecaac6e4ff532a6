/*
 * A single integer constant, zeroStep, equal to 0.
 */
package app.theme2;

import androidx.compose.ui.unit.Dp;

import app.units.DpHolder;

public abstract class Steps {
    public static final int zeroStep = 0;

    static {
        float baseSize = BaseSizes.primarySize;
        Dp.Companion dpCompanion = DpHolder.companion;
    }
}
