package storagesetup

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Where the storage permission request of the setup stands.
 */
enum class PermissionState {
    /** The permission may have changed (screen shown again, back from the settings): read it anew. */
    REFRESHING,

    /** The user answered the permission request. */
    RESOLVED,
}

class StoragePermissionViewModel : ViewModel() {
    val state = MutableStateFlow(PermissionState.REFRESHING)
}

fun <T> MutableStateFlow<T>.update(value: T) {
    this.value = value
}
