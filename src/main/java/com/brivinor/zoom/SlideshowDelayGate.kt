package com.brivinor.zoom

import pager.ImagePagerFragment

class SlideshowDelayGate(
    private var mediaItemDuration: Long,
    private var slideshowTimerStart: Long
) : ImagePagerFragment.PlaybackGate() {
    /**
     * Duration 8000 started at 1000: at 5000, 4000 ms have passed, so the gate is active. From
     * 9000 on, it is not.
     */
    override fun isActive(): Boolean {
        // True while the media duration has not yet passed since the start time
        return mediaItemDuration > (System.currentTimeMillis() - slideshowTimerStart)
    }

    /**
     * This gate is never cancelled.
     */
    override fun isCancelled(): Boolean {
        return false
    }
}
