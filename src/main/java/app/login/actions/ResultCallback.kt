/*
 * Result listener that runs the wrapped callback on every result, ignoring its contents.
 */
package app.login.actions

import app.compat2.CollectionUtils
import callbacks.ActionCallback
import results.Response

class ResultCallback(val callback: ActionCallback) : CollectionUtils() {

    override fun onResult(result: Response) {
        callback.execute()
    }
}
