/*
 * Starts MainActivity in gallery, quick-hide or collection-vault mode. Each path builds an Intent
 * with quick_hide, root_activity and extra_collection_id extras plus FLAG_ACTIVITY_NO_ANIMATION,
 * starts it, then applies a fade transition. The vault path sends its Intent through
 * getVaultIntent, which also stores the collection id in Settings.
 */
package com.brivinor.lightspeed

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ComponentActivity

import com.brivinor.main.MainActivity
import com.brivinor.settings.model.Settings

object ActivityLauncher {

    @JvmStatic
    fun startGallery(activity: AppCompatActivity, isRootActivity: Boolean) {
        val intent = Intent(activity, MainActivity::class.java).apply {
            putExtra("quick_hide", false)
            putExtra("root_activity", isRootActivity)
            // The gallery and quick-hide launches pass -1 as the collection id; only the vault
            // path supplies a real id.
            putExtra("extra_collection_id", -1)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }.also { activity.startActivity(it) }
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    @JvmStatic
    fun startQuickHideActivity(activity: AppCompatActivity) {
        val intent = Intent(activity, MainActivity::class.java).apply {
            putExtra("quick_hide", true)
            putExtra("root_activity", false)
            putExtra("extra_collection_id", -1)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }.also { activity.startActivity(it) }
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /***
     * Starts the {@link MainActivity} for the specified collection within the same task
     *
     * @param activity the current activity to do the starting
     * @param collectionId the collection id to start
     */
    @JvmStatic
    fun startVault(activity: ComponentActivity, collectionId: Int) {
        val intent = Intent(activity, MainActivity::class.java)
                .also {
                    activity.startActivity(getVaultIntent(it, collectionId))
                }
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    @JvmStatic
    fun getVaultIntent(intent: Intent, collectionId: Int): Intent {
        return intent.apply {
            putExtra("root_activity", true)
            putExtra("quick_hide", false)
            // This writes the current collection id to Settings even if the returned intent is
            // never started.
            Settings.setCurrentCollectionId(collectionId)
            // Assigning flags replaces any flags already on the intent, so NO_ANIMATION has to be
            // added after this line.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            putExtra("extra_collection_id", collectionId)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }
    }
}
