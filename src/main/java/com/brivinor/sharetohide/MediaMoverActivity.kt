/*
 * Login activity that receives shared media. Its login tag is "shareToVaulty", and it holds two
 * media loaders, content-URI first and file-URI second. After login, it stores the vault ID in the
 * settings and continues on a new thread. For send intents it can skip the login step entirely,
 * depending on the settings.
 */
package com.brivinor.sharetohide

import app.dialog.ProgressDialogManager
import app.dispatch2.ActivityComponent
import app.media.loader.ContentUriMediaLoader
import app.media.loader.FileUriMediaLoader
import loader.MediaLoader

import android.content.Intent
import android.os.Bundle

import com.brivinor.di.settings.AppSettings
import com.brivinor.login.LoginActivity

class MediaMoverActivity : LoginActivity() {
	companion object {
		const val DEFAULT_MODE: Int = 0
	}

	val shareMode: String = "shareToVaulty"
	val handlers: ArrayList<MediaLoader> =
		arrayListOf(*arrayOf<MediaLoader>(ContentUriMediaLoader(this), FileUriMediaLoader()))

	public override fun getLoginTag(): String {
		return shareMode
	}

	/**
	 * The vault ID is stored before the thread starts, so the background work sees it.
	 */
	override fun finishLogin(vaultId: Int) {
		(settings as AppSettings).vaultId = vaultId
		Thread(ActivityComponent(15, this)).start()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Set on create and again on resume, so the dialog manager refers to this activity after
		// it returns to the foreground.
		ProgressDialogManager.setCurrentActivity(this)
		if (Intent.ACTION_SEND == intent.action || Intent.ACTION_SEND_MULTIPLE == intent.action) {
			val settings = this.settings as AppSettings
			// Login finishes at once with vault 0 only when shouldAskPassword is false,
			// checkPassword("") is false and no vaults are loaded.
			if (!settings.shouldAskPassword() && !settings.checkPassword("")
				&& settings.loadVaults().size() == 0
			) {
				finishLogin(DEFAULT_MODE)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		ProgressDialogManager.setCurrentActivity(this)
	}
}
