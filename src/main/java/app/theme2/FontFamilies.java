/*
 * Reads the Compose sans-serif family into two fields and the medium and normal weights into two
 * more, all at class initialization. Typography uses normalWeight for the body, display, headline
 * and large title styles, and mediumWeight for the label styles and the other titles.
 */
package app.theme2;

import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.GenericFontFamily;

public abstract class FontFamilies {
    public static final GenericFontFamily sansSerifFamily;
    public static final GenericFontFamily sansSerifFamilyAlt;
    public static final FontWeight mediumWeight;
    public static final FontWeight normalWeight;

    static {
        FontFamily.Companion familyDefaults = FontFamily.Companion;
        sansSerifFamily = familyDefaults.getSansSerif();
        sansSerifFamilyAlt = familyDefaults.getSansSerif();
        FontWeight.Companion weights = FontWeight.Companion;
        weights.getBold();
        mediumWeight = weights.getMedium();
        normalWeight = weights.getNormal();
    }
}
