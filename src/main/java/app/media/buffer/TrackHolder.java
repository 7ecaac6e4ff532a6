/*
 * Pairs a Handler with the MediaPlayerHost that ScheduleUpdateRunnable reads as its listener, plus
 * a mutable released flag.
 */
package app.media.buffer;

import android.os.Handler;
import app.media.analytics.MediaPlayerHost;

public final class TrackHolder {
    public boolean released;
    public final Handler handler;
    public final MediaPlayerHost listener;

    public TrackHolder(Handler handler2, MediaPlayerHost mediaPlayerHost) {
        this.handler = handler2;
        this.listener = mediaPlayerHost;
    }
}
