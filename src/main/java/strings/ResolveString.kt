package strings

import android.content.Context

/**
 * The text of a string resource in the context's configuration.
 */
fun resolveString(context: Context, resId: Int): String = context.getString(resId)
