/*
 * One float constant, hairline, equal to 1.
 */
package app.theme2;

import androidx.compose.ui.unit.Dp;

import app.units.DpHolder;

public abstract class Thicknesses {
    static {
        Dp.Companion dpCompanion = DpHolder.companion;
    }

    public static final float hairline = 1f;
}
