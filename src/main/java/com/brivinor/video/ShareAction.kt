/*
 * Dialog action that passes the item, possibly null, to ShareProvider.share along with the host
 * activity.
 */
package com.brivinor.video

import base.BaseActivity
import com.brivinor.data.ShareProvider
import media.VaultItem

internal class ShareAction(
    private val host: BaseActivity,
    private val item: VaultItem?
) : () -> Unit {
    override fun invoke() {
        ShareProvider.share(host, item)
    }
}
