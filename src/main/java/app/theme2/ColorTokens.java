/*
 * Color role tokens as long values, copied from ColorPalette at class initialization so that each
 * color role has one named field to read. Most tokens take the palette field of the same name.
 * Some instead take another token of this class and carry that token's value.
 */
package app.theme2;

public abstract class ColorTokens {
    public static final long background = ColorPalette.background;
    public static final long error = ColorPalette.error;
    public static final long errorContainer = ColorPalette.errorContainer;
    public static final long inverseOnSurface = ColorPalette.inverseOnSurface;
    public static final long inverseSurface = ColorPalette.inverseSurface;
    public static final long onBackground = ColorPalette.onBackground;
    public static final long onError = ColorPalette.onError;
    public static final long onErrorContainer = ColorPalette.onErrorContainer;
    public static final long onPrimary = ColorPalette.onPrimary;
    public static final long onPrimaryContainer = ColorPalette.onPrimaryContainer;
    public static final long onSecondary = ColorPalette.onSecondary;
    public static final long onSecondaryContainer = ColorPalette.onSecondaryContainer;
    public static final long onSurface = ColorPalette.onSurface;
    public static final long onSurfaceVariant = ColorTokens.onError;
    public static final long onTertiary = ColorPalette.onTertiary;
    public static final long onTertiaryContainer = ColorPalette.onTertiaryContainer;
    public static final long outline = ColorPalette.outline;
    public static final long outlineVariant = ColorPalette.outlineVariant;
    public static final long primary = ColorPalette.primary;
    public static final long primaryContainer = ColorPalette.primaryContainer;
    public static final long scrim = ColorPalette.scrim;
    public static final long secondary = ColorPalette.secondary;
    public static final long secondaryContainer = ColorPalette.secondaryContainer;
    public static final long shadow = ColorPalette.shadow;
    /**
     * surface reads background through this class, and surfaceBright reads surface, so both carry
     * the background palette value. Static fields are set in declaration order, so each must stay
     * declared after the field it reads.
     */
    public static final long surface = ColorTokens.background;
    public static final long surfaceBright = ColorTokens.surface;
    public static final long surfaceContainer = ColorPalette.surfaceContainer;
    public static final long surfaceContainerHigh = ColorPalette.surfaceContainerHigh;
    public static final long surfaceContainerLow = ColorPalette.surfaceContainerLow;
    public static final long surfaceDim = ColorPalette.surfaceDim;
    public static final long surfaceTint = ColorPalette.surfaceTint;
    public static final long surfaceVariant = ColorPalette.surfaceVariant;
    public static final long tertiary = ColorPalette.tertiary;
    public static final long tertiaryContainer = ColorPalette.tertiaryContainer;
    public static final long inversePrimary = ColorPalette.inversePrimary;
}
