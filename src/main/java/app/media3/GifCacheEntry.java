/*
 * Holds a GIF decoder together with a weak reference, so the referenced object can be garbage
 * collected while this entry lives.
 */
package app.media3;

import java.lang.ref.WeakReference;

public final class GifCacheEntry {
    public final pl.droidsonroids.gif.c_2 decoder;
    public final WeakReference drawableRef;

    public GifCacheEntry(WeakReference weakReference, pl.droidsonroids.gif.c_2 gif) {
        this.drawableRef = weakReference;
        this.decoder = gif;
    }
}
