/*
 * Five icon sizes built at class initialization through DimensionFactory.dp, from 4 for iconTiny
 * up to 28 for iconLarge. They are not declared in order of size.
 */
package app.theme2;

import androidx.compose.ui.unit.Dp;

import app.dimensions.Dimension;
import app.dimensions.DimensionFactory;
import app.units.DpHolder;

public abstract class Icons {
    static {
        Dp.Companion dpCompanion = DpHolder.companion;
    }

    public static final Dimension iconLarge = DimensionFactory.dp(28f);

    public static final Dimension iconSmall = DimensionFactory.dp(12f);

    public static final Dimension iconMedium = DimensionFactory.dp(16f);

    public static final Dimension iconTiny = DimensionFactory.dp(4f);
    public static final Dimension iconXSmall = DimensionFactory.dp(8f);
}
