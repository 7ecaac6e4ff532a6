package entrypoints

import android.content.Context
import dagger.hilt.android.EntryPointAccessors

/**
 * Reaches an entry point of the application component from any context.
 */
object EntryPointLookup {
    @JvmStatic
    fun <T> fromContext(context: Context, entryPoint: Class<T>): T =
        EntryPointAccessors.fromApplication(context, entryPoint)
}
