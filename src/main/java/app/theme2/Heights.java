/*
 * Height constants of 40 and 24 as floats, plus an integer gripCount of 5.
 */
package app.theme2;

import androidx.compose.ui.unit.Dp;

import app.units.DpHolder;

public abstract class Heights {
    static {
        Dp.Companion dpCompanion = DpHolder.companion;
    }

    public static final float fabHeight = 40f;

    public static final float headerHeight = 24f;
    public static final int gripCount = 5;
}
