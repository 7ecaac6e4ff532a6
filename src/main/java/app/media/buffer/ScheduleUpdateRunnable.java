/*
 * Runnable that reports a load event to the MediaPlayerHost held by a TrackHolder, carrying the
 * count, code and total given at construction.
 */
package app.media.buffer;

import app.media.analytics.MediaLoadEvent;
import app.media.analytics.MediaPeriodInfo;
import app.media.analytics.MediaPlayerHost;
import app.media.collect.MediaTrackList;
import app.media.collect.MediaTrackUtils;
import app.media.source.MediaId;
import androidx.camera.camera2.internal.t0_2;

public final class ScheduleUpdateRunnable implements Runnable {
    public final TrackHolder holder;
    public final int count;
    public final long code;
    public final long total;

    public ScheduleUpdateRunnable(TrackHolder holder, int count, long code, long total) {
        this.holder = holder;
        this.count = count;
        this.code = code;
        this.total = total;
    }

    @Override
    public final void run() {
        MediaPlayerHost mediaPlayerHost = this.holder.listener;
        t0_2 trackState = mediaPlayerHost.trackState;
        // An empty track list gives a null id, which is passed to getMediaPeriodInfo as is;
        // otherwise the id comes from MediaTrackUtils.first.
        MediaId mediaId = ((MediaTrackList) trackState.X).isEmpty() ? null : (MediaId) MediaTrackUtils.first((MediaTrackList) trackState.X);
        MediaPeriodInfo periodInfo = mediaPlayerHost.getMediaPeriodInfo(mediaId);
        // The same period info is used both as the dispatch target and inside the MediaLoadEvent,
        // tagged with event type 1006.
        mediaPlayerHost.dispatchEvent(periodInfo, 1006, new MediaLoadEvent(periodInfo, this.count, this.code, this.total));
    }
}
