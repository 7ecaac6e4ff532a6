package entrypoint

import android.content.Context
import dagger.hilt.android.EntryPointAccessors

/**
 * The application component seen through an entry point interface.
 */
object EntryPointResolver {
    fun <T : Any> resolve(context: Context, entryPoint: Class<T>): T =
        EntryPointAccessors.fromApplication(context, entryPoint)
}
