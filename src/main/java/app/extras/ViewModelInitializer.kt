package app.extras

import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass

/**
 * Class to store information for initializing a ViewModel of type [T].
 *
 * @property clazz the class of the ViewModel
 * @property initializer a function that builds an instance of the ViewModel
 */
class ViewModelInitializer<T : ViewModel>(
    val clazz: KClass<T>,
    val initializer: (app.extras.CreationExtras) -> T
)
