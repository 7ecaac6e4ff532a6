package com.brivinor.albums

import androidx.fragment.app.activityViewModels
import app.main.CameraState
import app.main.VaultyActionBarConfig
import com.google.android.gms.internal.ads.Lc_2
import kotlinx.coroutines.flow.MutableStateFlow

val Lc_2.emptyState: Any?
    get() = q

val AlbumsFragment.cameraStateLazy: Lazy<CameraState>
    get() = activityViewModels()

val CameraState.actionBar: MutableStateFlow<VaultyActionBarConfig>
    get() = actionBarConfig

fun <T> MutableStateFlow<T>.l(value: T) {
    this.value = value
}

fun VaultyActionBarConfig.copy(primaryLabel: String): VaultyActionBarConfig = copy(title = primaryLabel, subTitle = null)
