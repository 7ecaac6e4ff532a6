/*
 * Stores the arguments of a FileOptionsDialog call so the compose runtime can run it later as a
 * two-argument function. Each invoke takes the composer as its first argument and makes the call
 * again with the stored enabled flag, hide state, media item, modifier and content callback, then
 * returns Unit.
 */
package brarara.ui;

import androidx.compose.runtime.b_2;
import androidx.compose.runtime.o_2;
import androidx.compose.ui.r_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.media3.VaultMediaItem;

public final class ContentLambda implements Function2 {
    public final boolean enabled;
    public final HideState source;
    public final VaultMediaItem item;
    public final r_2 modifier;
    public final Function0 content;

    /**
     * All fields are final, so a different set of dialog arguments needs a new instance.
     */
    public ContentLambda(boolean enabled, HideState source, VaultMediaItem item, r_2 modifier, Function0 content, int changed) {
        this.enabled = enabled;
        this.source = source;
        this.item = item;
        this.modifier = modifier;
        this.content = content;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        o_2 composer = (o_2) obj;
        ((Number) obj2).intValue();
        FileComposablesKt.FileOptionsDialog(this.enabled, this.source, this.item, this.modifier, this.content, composer, b_2.y(3073));
        return Unit.INSTANCE;
    }
}
