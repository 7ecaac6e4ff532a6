/*
 * Touch sizing constants, both floats: a minimum target of 44 and a touch padding of 4.
 */
package app.theme2;

import androidx.compose.ui.unit.Dp;

import app.units.DpHolder;

public abstract class Touch {
    static {
        Dp.Companion dpCompanion = DpHolder.companion;
    }

    public static final float minTarget = 44f;

    public static final float touchPadding = 4f;
}
