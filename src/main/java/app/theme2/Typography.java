/*
 * Defines text style tokens for five roles: display, headline, title, body and label, each in
 * large, medium and small. Each style has a font family, a weight, and three sp-valued longs built
 * by SpUnits for line height, size and tracking. The body styles and the first three display large
 * values are set in field initializers. The rest are final fields assigned in the static block,
 * which Java runs after the initializers above it, so it can read them. Most families and weights
 * are copied from the previous style.
 */
package app.theme2;

import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.GenericFontFamily;
import androidx.compose.ui.unit.TextUnit;

import app.textunits.SpUnits;
import app.units.Checks;
import app.units.TextUnitHolder;

public abstract class Typography {

    /**
     * The alternate sans-serif family heads a chain through the body styles, the label styles, and
     * title medium and small.
     */
    public static final GenericFontFamily bodyLargeFamily = FontFamilies.sansSerifFamilyAlt;
    /**
     * SpUnits.sp takes a double and spInt an int; both return the long used for every sp value
     * here.
     */
    public static final long bodyLargeLineHeight = SpUnits.sp(24.0);
    public static final long bodyLargeSize = SpUnits.spInt(16);
    public static final long bodyLargeTracking = SpUnits.sp(0.5);
    /**
     * The normal weight passes down through body, display, headline and title large. The label
     * styles and the other titles use medium.
     */
    public static final FontWeight bodyLargeWeight = FontFamilies.normalWeight;
    public static final GenericFontFamily bodyMediumFamily = bodyLargeFamily;
    public static final long bodyMediumLineHeight = SpUnits.sp(20.0);
    public static final long bodyMediumSize = SpUnits.spInt(14);
    public static final long bodyMediumTracking = SpUnits.sp(0.2);
    public static final FontWeight bodyMediumWeight = bodyLargeWeight;
    public static final GenericFontFamily bodySmallFamily = bodyMediumFamily;
    public static final long bodySmallLineHeight = SpUnits.sp(16.0);
    public static final long bodySmallSize = SpUnits.spInt(12);
    public static final long bodySmallTracking = SpUnits.sp(0.4);
    public static final FontWeight bodySmallWeight = bodyMediumWeight;
    /**
     * The plain sans-serif family heads a second chain, through display, headline and title large.
     */
    public static final GenericFontFamily displayLargeFamily = FontFamilies.sansSerifFamily;
    public static final long displayLargeLineHeight = SpUnits.sp(64.0);
    public static final long displayLargeSize = SpUnits.spInt(57);

    /**
     * These final fields have no initializer, so each must be assigned exactly once in the static
     * block below or the class does not compile.
     */
    public static final long displayLargeTracking;
    public static final FontWeight displayLargeWeight;
    public static final GenericFontFamily displayMediumFamily;
    public static final long displayMediumLineHeight;
    public static final long displayMediumSize;
    public static final long displayMediumTracking;
    public static final FontWeight displayMediumWeight;
    public static final GenericFontFamily displaySmallFamily;
    public static final long displaySmallLineHeight;
    public static final long displaySmallSize;
    public static final long displaySmallTracking;
    public static final FontWeight displaySmallWeight;
    public static final GenericFontFamily headlineLargeFamily;
    public static final long headlineLargeLineHeight;
    public static final long headlineLargeSize;
    public static final long headlineLargeTracking;
    public static final FontWeight headlineLargeWeight;
    public static final GenericFontFamily headlineMediumFamily;
    public static final long headlineMediumLineHeight;
    public static final long headlineMediumSize;
    public static final long headlineMediumTracking;
    public static final FontWeight headlineMediumWeight;
    public static final GenericFontFamily headlineSmallFamily;
    public static final long headlineSmallLineHeight;
    public static final long headlineSmallSize;
    public static final long headlineSmallTracking;
    public static final FontWeight headlineSmallWeight;
    public static final GenericFontFamily labelLargeFamily;
    public static final long labelLargeLineHeight;
    public static final long labelLargeSize;
    public static final long labelLargeTracking;
    public static final FontWeight labelLargeWeight;
    public static final GenericFontFamily labelMediumFamily;
    public static final long labelMediumLineHeight;
    public static final long labelMediumSize;
    public static final long labelMediumTracking;
    public static final FontWeight labelMediumWeight;
    public static final GenericFontFamily labelSmallFamily;
    public static final long labelSmallLineHeight;
    public static final long labelSmallSize;
    public static final long labelSmallTracking;
    public static final FontWeight labelSmallWeight;
    public static final GenericFontFamily titleLargeFamily;
    public static final long titleLargeLineHeight;
    public static final long titleLargeSize;
    public static final long titleLargeTracking;
    public static final FontWeight titleLargeWeight;
    public static final GenericFontFamily titleMediumFamily;
    public static final long titleMediumLineHeight;
    public static final long titleMediumSize;
    public static final long titleMediumTracking;
    public static final FontWeight titleMediumWeight;
    public static final GenericFontFamily titleSmallFamily;
    public static final long titleSmallLineHeight;
    public static final long titleSmallSize;
    public static final long titleSmallTracking;
    public static final FontWeight titleSmallWeight;

    static {
        long tracking = SpUnits.sp(0.2);
        TextUnit.Companion textUnitCompanion = TextUnitHolder.companion;
        // No type bits means an unspecified unit, which cannot be negated.
        if ((tracking & 0xff00000000L) == 0L) {
            Checks.failCheck("Cannot perform operation for Unspecified type.");
        }
        // Keeps the type bits of 0.2 sp and pairs them with the negated value, so
        // displayLargeTracking is -0.2 sp, the only negative tracking in this class.
        displayLargeTracking = SpUnits.pack(tracking & 0xff00000000L, -TextUnitHolder.valueOf(tracking));
        // Reads bodySmallWeight, set by the initializer above, so display large gets the normal
        // weight.
        displayLargeWeight = bodySmallWeight;
        displayMediumFamily = displayLargeFamily;
        // Display sizes step 57, 45 and 36 over line heights of 64, 52 and 44. Headline sizes step
        // 32, 28 and 24 over 40, 36 and 32.
        displayMediumLineHeight = SpUnits.sp(52.0);
        displayMediumSize = SpUnits.spInt(45);
        // Tracking is 0 sp for display medium and small, all headline styles, and title large.
        displayMediumTracking = SpUnits.sp(0.0);
        displayMediumWeight = displayLargeWeight;
        displaySmallFamily = displayMediumFamily;
        displaySmallLineHeight = SpUnits.sp(44.0);
        displaySmallSize = SpUnits.spInt(36);
        displaySmallTracking = SpUnits.sp(0.0);
        displaySmallWeight = displayMediumWeight;
        headlineLargeFamily = displaySmallFamily;
        headlineLargeLineHeight = SpUnits.sp(40.0);
        headlineLargeSize = SpUnits.spInt(32);
        headlineLargeTracking = SpUnits.sp(0.0);
        headlineLargeWeight = displaySmallWeight;
        headlineMediumFamily = headlineLargeFamily;
        headlineMediumLineHeight = SpUnits.sp(36.0);
        headlineMediumSize = SpUnits.spInt(28);
        headlineMediumTracking = SpUnits.sp(0.0);
        headlineMediumWeight = headlineLargeWeight;
        headlineSmallFamily = headlineMediumFamily;
        headlineSmallLineHeight = SpUnits.sp(32.0);
        headlineSmallSize = SpUnits.spInt(24);
        headlineSmallTracking = SpUnits.sp(0.0);
        headlineSmallWeight = headlineMediumWeight;
        // Labels leave the display chain and take the body family, with the medium weight from
        // FontFamilies.
        labelLargeFamily = bodySmallFamily;
        labelLargeLineHeight = SpUnits.sp(20.0);
        labelLargeSize = SpUnits.spInt(14);
        labelLargeTracking = SpUnits.sp(0.1);
        labelLargeWeight = FontFamilies.mediumWeight;
        labelMediumFamily = labelLargeFamily;
        labelMediumLineHeight = SpUnits.sp(16.0);
        labelMediumSize = SpUnits.spInt(12);
        labelMediumTracking = SpUnits.sp(0.5);
        labelMediumWeight = labelLargeWeight;
        labelSmallFamily = labelMediumFamily;
        // Label small keeps label medium's 16 sp line height while its size drops from 12 to 11.
        labelSmallLineHeight = SpUnits.sp(16.0);
        labelSmallSize = SpUnits.spInt(11);
        labelSmallTracking = SpUnits.sp(0.5);
        labelSmallWeight = labelMediumWeight;
        // Title large copies headline small's family and weight, while title medium and small copy
        // label small's, so the title styles draw on both chains.
        titleLargeFamily = headlineSmallFamily;
        titleLargeLineHeight = SpUnits.sp(28.0);
        titleLargeSize = SpUnits.spInt(22);
        titleLargeTracking = SpUnits.sp(0.0);
        titleLargeWeight = headlineSmallWeight;
        titleMediumFamily = labelSmallFamily;
        titleMediumLineHeight = SpUnits.sp(24.0);
        titleMediumSize = SpUnits.spInt(16);
        titleMediumTracking = SpUnits.sp(0.2);
        titleMediumWeight = labelSmallWeight;
        titleSmallFamily = titleMediumFamily;
        titleSmallLineHeight = SpUnits.sp(20.0);
        titleSmallSize = SpUnits.spInt(14);
        titleSmallTracking = SpUnits.sp(0.1);
        titleSmallWeight = titleMediumWeight;
    }
}
