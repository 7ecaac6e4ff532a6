package ab;

/**
 * Hilt's view model component and its entry point to the view model providers.
 */
public interface e_2 extends dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.android.components.ViewModelComponent {}
