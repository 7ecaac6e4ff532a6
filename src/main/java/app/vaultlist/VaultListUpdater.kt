/*
 * Delivers loaded vaults to one of two targets, chosen by the constructor. In type 0 it copies
 * them into an adapter and posts ActivityComponent(11, adapter) on the root view. In type 1 it
 * runs AbandonedVaultNotifier for the activity.
 */
package app.vaultlist

import android.content.Context
import android.util.SparseArray
import androidx.lifecycle.lifecycleScope
import app.dispatch2.ActivityComponent
import app.main.AbandonedVaultNotifier
import com.brivinor.main.MainActivity

internal class VaultListUpdater : VaultCursorLoader {
    private val mainActivity: MainActivity?
    private val mAdapter: VaultListAdapter?
    private val type: Int

    constructor(adapter: VaultListAdapter, context: Context) : super(context) {
        type = 0
        mainActivity = null
        mAdapter = adapter
    }

    constructor(activity: MainActivity) : super(activity) {
        type = 1
        mainActivity = activity
        mAdapter = null
    }

    override fun onVaultsLoaded(vaults: SparseArray<VaultEntry?>) {
        if (type == 0) {
            // The entries are copied because the loader reuses and clears its own array on every
            // load.
            mAdapter!!.entries.clear()
            val size = vaults.size()
            for (i in 0..<size) {
                mAdapter.entries.put(vaults.keyAt(i), vaults.valueAt(i))
            }
            mAdapter.rootView!!.post(ActivityComponent(11, mAdapter))
        } else {
            val scope = mainActivity!!.lifecycleScope
            val retainedActivity = mainActivity
            // The notifier runs only once the activity is at least started. It receives the
            // loader's shared array itself, not a copy.
            scope.launchWhenStarted {
                AbandonedVaultNotifier(retainedActivity, vaults).run()
            }
        }
    }
}
