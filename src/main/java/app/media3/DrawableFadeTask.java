/*
 * When invoked, looks up the request's cache key in ArtworkLoader.memoryCache and shows the cached
 * drawable in the request's target view. A remote config integer chooses between placing it
 * directly and cross-fading into it. The same integer is passed to startTransition, which takes
 * milliseconds. Returning Unit lets it run as a Kotlin Function0.
 */
package app.media3;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.brivinor.lightspeed.App;

import app.remoteconfig.RemoteConfigUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DrawableFadeTask implements Function0 {
    public final BitmapDrawable placeholder;
    public final ThumbnailLoader request;
    public final boolean skipTransition;

    public DrawableFadeTask(ThumbnailLoader thumbnailLoader, boolean z, BitmapDrawable bitmapDrawable) {
        this.request = thumbnailLoader;
        this.skipTransition = z;
        this.placeholder = bitmapDrawable;
    }

    @Override
    public final Object invoke() {
        TransitionDrawable transitionDrawable;
        // A cache miss, or a request with no target view, leaves the view untouched.
        Drawable drawable = (Drawable) ArtworkLoader.memoryCache.get(this.request.getCacheKey());
        if (drawable != null) {
            ThumbnailLoader thumbnailLoader = this.request;
            ImageView view = thumbnailLoader.getTargetView();
            if (view != null) {
                App.Companion companion = App.Companion;
                Context context = companion.getContext();
                // A config value of 0, or skipTransition set by the caller, applies the drawable
                // with no fade.
                if (RemoteConfigUtils.INSTANCE.getInt(context, 2131427419) == 0 || this.skipTransition) {
                    thumbnailLoader.applyToView(view, drawable);
                } else {
                    Drawable currentDrawable = view.getDrawable();
                    // When the view shows nothing yet, the fade starts from the placeholder
                    // instead.
                    if (currentDrawable == null) {
                        currentDrawable = this.placeholder;
                    }
                    TransitionDrawable transitionDrawable2 = new TransitionDrawable(new Drawable[]{currentDrawable, drawable});
                    // The transition is placed on the view before it is started.
                    thumbnailLoader.applyToView(view, transitionDrawable2);
                    transitionDrawable = transitionDrawable2;
                    Context context2 = companion.getContext();
                    transitionDrawable.startTransition(RemoteConfigUtils.INSTANCE.getInt(context2, 2131427419));
                }
            }
        }
        return Unit.INSTANCE;
    }
}
