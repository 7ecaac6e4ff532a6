package util

import android.content.Context

/**
 * Values of the app's resources.
 */
object ResourceUtils {
    @JvmStatic
    fun getBoolean(context: Context, resId: Int): Boolean = context.resources.getBoolean(resId)
}
