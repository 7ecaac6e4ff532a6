package com.brivinor.video

import base.BaseActivity
import com.brivinor.data.ShareProvider
import media.VaultItem
import settings.Preferences

/**
 * Dialog action that stores false under use_default_media_player and then shares the item, which
 * may be null, via ShareProvider with the host activity.
 */
internal class SetDefaultPlayerAndShare(
    private val host: BaseActivity,
    private val item: VaultItem?
) : () -> Unit {
    override fun invoke() {
        Preferences.putBoolean("use_default_media_player", false)
        ShareProvider.share(host, item)
    }
}
