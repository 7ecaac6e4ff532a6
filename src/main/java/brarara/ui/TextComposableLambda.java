/*
 * Draws an icon with a text string through x0_2.b. The two branches of invoke run the same call,
 * so kind changes nothing about the output. Each branch casts the composer to u_2 and runs the
 * usual skip check. When the check fails, R skips the group instead of drawing.
 */
package brarara.ui;

import androidx.compose.material3.x0_2;
import androidx.compose.runtime.o_2;
import androidx.compose.runtime.u_2;
import icons.VectorIcon;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TextComposableLambda implements Function2 {
    public final int kind;
    public final VectorIcon style;
    public final String text;

    /**
     * The parameter names do not match the fields: text2 is stored as the icon in style, name as
     * text, and style as kind.
     */
    public TextComposableLambda(VectorIcon text2, String name, int style) {
        this.kind = style;
        this.style = text2;
        this.text = name;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        o_2 composer = (o_2) obj;
        switch (kind) {
            case 0: {
                int changed = ((Number) obj2).intValue();
                u_2 composerImpl = (u_2) composer;
                if (composerImpl.O(changed & 1, (changed & 3) != 2)) {
                    // The null, 0L, 0 and 12 arguments are fixed, so only the icon, the text and
                    // the composer vary between instances.
                    x0_2.b(this.style, this.text, null, 0L, composerImpl, 0, 12);
                } else {
                    composerImpl.R();
                }

                return Unit.INSTANCE;
            }

            default: {
                int changed2 = ((Number) obj2).intValue();
                u_2 composerImpl2 = (u_2) composer;
                if (composerImpl2.O(changed2 & 1, (changed2 & 3) != 2)) {
                    x0_2.b(this.style, this.text, null, 0L, composerImpl2, 0, 12);
                } else {
                    composerImpl2.R();
                }

                return Unit.INSTANCE;
            }
        }
    }
}
