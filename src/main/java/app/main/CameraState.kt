package app.main

import androidx.lifecycle.ViewModel
import app.util.ActionBarDefaults
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import main.CameraStateEvent
import main.CameraStatus
import main.SetupStep
import vault.VaultId
import main.FragmentState

/**
 * State that the vault screen (MainActivity) shares with the fragments it hosts: the toolbar
 * configuration the screen on top asks for, the collection that is open, and the progress the
 * settings screens report.
 */
class CameraState : ViewModel() {
    /**
     * Toolbar configuration of the screen on top; MainActivity applies every new value.
     */
    val actionBarConfig: MutableStateFlow<VaultyActionBarConfig> = MutableStateFlow(ActionBarDefaults.config)

    val config: MutableStateFlow<VaultyActionBarConfig>
        get() = actionBarConfig

    val toolbarState: StateFlow<VaultyActionBarConfig>
        get() = actionBarConfig

    /**
     * The collection shown: set by MainActivity from its launch intent.
     */
    val currentCollection: MutableStateFlow<VaultId?> = MutableStateFlow(null)

    val currentVault: MutableStateFlow<VaultId?>
        get() = currentCollection

    val status: MutableStateFlow<CameraStatus?> = MutableStateFlow(null)

    val state: MutableStateFlow<CameraStateEvent?> = MutableStateFlow(null)

    val currentStep: MutableStateFlow<SetupStep?> = MutableStateFlow(null)

    /**
     * Whether the subscribe screen is in front.
     */
    val screenState: MutableStateFlow<FragmentState?> = MutableStateFlow(null)
}
