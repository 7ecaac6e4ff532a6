/*
 * Runnable that either refreshes the options menu (kind 0) or records the user's plan and backup
 * state and finishes activity setup (any other kind). The setup path saves a subscription flag,
 * sets the same two values as analytics user properties and Crashlytics keys, then posts a kind 0
 * task to the UI thread. After that it may queue a low-priority ActionRunner and updates the
 * favorite menu item.
 */
package app.main

import app.dispatch3.ActionRunner
import app.events.AnalyticsEvents
import app.store.StoreImpl as BillingStore
import com.brivinor.di.settings.SettingsImpl
import com.brivinor.helpers.BackgroundTasks
import com.brivinor.main.MainActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 *
 * @param activity The activity that executes the task
 */
class MainActivityTask(val activity: MainActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                activity.invalidateOptionsMenu()
            }
            else -> {
                //Set user properties
                activity.apply {
                    (settings as SettingsImpl).saveBoolean(
                        "subscribed",
                        (store as BillingStore).hasSubscriptions()
                    )
                    // Checks run in order and the first match wins: subscriptions, then purchases,
                    // then an active backup trial, then the reward window.
                    val userUsage = storeAnalytics.let {
                        val billingStore = store as BillingStore
                        when {
                            billingStore.hasSubscriptions() -> "subscribed"
                            billingStore.hasPurchases() -> "paid"
                            (settings as SettingsImpl).isBackupTrialActive -> "in trial"
                            else -> {
                                // A missing reward_end_time reads as 0, so the difference is
                                // negative and the user counts as "free".
                                val timeUntilExpiration =
                                    (settings as SettingsImpl).readLong("reward_end_time", 0) -
                                            System.currentTimeMillis()

                                // The remaining time must be positive and under 864000000 ms (ten
                                // days); for example, an end time two days ahead gives 172800000
                                // and yields "in trial".
                                if (timeUntilExpiration > 0 && timeUntilExpiration < 864000000) {
                                    "in trial"
                                } else {
                                    "free"
                                }
                            }
                        }
                    }

                    // Depends only on whether settings report a drive account.
                    val driveAccountStatus = storeAnalytics.let {
                        when {
                            (settings as SettingsImpl).hasDriveAccount() -> "has backup"
                            else -> "no backup"
                        }
                    }

                    (analytics as AnalyticsEvents).setUserProperty("user_type", userUsage)
                    (analytics as AnalyticsEvents).setUserProperty("backup_status", driveAccountStatus)
                    // The same two values are mirrored as Crashlytics custom keys so crash reports
                    // carry them.
                    FirebaseCrashlytics.getInstance().setCustomKey("User Type", userUsage)
                    FirebaseCrashlytics.getInstance().setCustomKey("Backup Status", driveAccountStatus)
                }

                // Switch back to the UI thread to refresh the options menu.
                activity.runOnUiThread(MainActivityTask(activity, 0))

                // Set to true just before the check below.
                activity.pendingSetup = true
                val intent = activity.intent
                // A missing intent, missing extras or missing key all count as a root activity.
                val isRootActivity =
                    intent?.extras?.getBoolean("root_activity", true) ?: true
                if (isRootActivity && activity.pendingSetup) {
                    val currentVaultId = (activity.settings as SettingsImpl).vaultId
                    // The ActionRunner is queued only when the stored vault id is 0.
                    if (currentVaultId == 0) {
                        BackgroundTasks.addLowerPriorityTask(task = ActionRunner(1, activity) as Runnable)
                    }
                }

                activity.updateFavoriteMenuItem()
            }
        }
    }
}
