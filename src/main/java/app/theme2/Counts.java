/*
 * A single integer constant, badgeCount, set to 10 and read without any instance.
 */
package app.theme2;

import androidx.compose.ui.unit.Dp;

import app.units.DpHolder;

public abstract class Counts {
    static {
        float baseSize = BaseSizes.primarySize;
        Dp.Companion dpCompanion = DpHolder.companion;
    }

    public static final int badgeCount = 10;
}
