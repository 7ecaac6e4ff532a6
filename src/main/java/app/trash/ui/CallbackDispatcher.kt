/*
 * Routes one-argument callbacks to one of four behaviours picked by kind, with target and dep
 * holding the objects that behaviour needs. The argument and both captures are cast to the types
 * the chosen kind expects, so a mismatch throws ClassCastException. Kind 0 loads a trash item list
 * into an adapter, 23 forwards a sign-in result, 27 reads a vault item from a data stream, and any
 * other kind turns an enabled flag into a command.
 */
package app.trash.ui

import app.album.ui.MediaItemAdapter
import app.fileops.VaultMediaReader
import app.helpers.IntentExtra
import app.helpers.ExtraCommand as SimpleCommand
import app.media3.ItemQuery
import app.media3.VaultMediaItem
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.brivinor.di.sync.DriveAccountManagerImpl
import com.brivinor.trash.TrashFragment
import java.io.DataInputStream
import java.io.IOException

class CallbackDispatcher(
    val kind: Int,
    val target: Any?,
    val dep: Any?
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val adapter = target as MediaItemAdapter
                val fragment = dep as TrashFragment
                val items = arg as ItemQuery
                adapter.setGalleryList(items)
                // An item query of size 0 switches the fragment to its empty state, and any other
                // size clears it.
                fragment.updateEmptyState(items.size == 0)
                Unit
            }
            23 -> DriveAccountManagerImpl.onAccountResult(target as DriveAccountManagerImpl, dep as (Any?) -> Any?, arg as GoogleSignInAccount?)
            27 -> {
                val owner = target as VaultMediaItem
                val inner = dep as VaultMediaReader
                val dataInputStream = arg as DataInputStream
                val format = dataInputStream.readUTF()
                // A stream whose first UTF string is not the expected header is rejected with
                // IOException before any field is read.
                if (format != "Vaulty data file") {
                    throw IOException("file corrupt")
                }
                owner.lastModified = inner.file.lastModified()
                owner.readFields(dataInputStream)
                owner.file = inner.file
                // A stored size of 0 or less is replaced by the result of computeDataSize with a
                // fresh scratch buffer, and a positive size is kept.
                if (owner.size <= 0L) {
                    owner.setSize(owner.computeDataSize(ByteArray(131072)))
                }
                Unit
            }
            else -> {
                val owner = target as IntentExtra
                val onCommand = dep as (Any?) -> Any?
                if (owner.enabled) {
                    onCommand.invoke(SimpleCommand.PRIMARY)
                } else {
                    onCommand.invoke(SimpleCommand.SECONDARY)
                }
                Unit
            }
        }
    }
}
