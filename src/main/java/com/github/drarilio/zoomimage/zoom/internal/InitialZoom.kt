package com.github.drarilio.zoomimage.zoom.internal

import state.LoginMode

/**
 * Initial zoom
 */
internal class InitialZoom {

    companion object {

        /**
         * Always LoginMode.Origin; the class keeps no other state.
         */
        val origin: LoginMode = LoginMode.Origin
    }
}
