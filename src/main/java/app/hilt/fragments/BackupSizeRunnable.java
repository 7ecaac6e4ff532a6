/*
 * Sets the summary of the fragment's drive preference from backup storage figures when run. A
 * positive total gives a summary of remaining space (total minus used) and the total, each
 * formatted as a short file size; otherwise the summary names the account.
 */
package app.hilt.fragments;

import android.accounts.Account;
import android.text.format.Formatter;

import androidx.preference.Preference;

import com.brivinor.settings.OnlineBackupSettingsFragment;

public final class BackupSizeRunnable implements Runnable {
    public final Account account;
    public final OnlineBackupSettingsFragment fragment;
    public final long totalBytes;
    public final long usedBytes;

    public BackupSizeRunnable(OnlineBackupSettingsFragment onlineBackupSettingsFragment, long totalBytes, long usedBytes, Account account) {
        this.fragment = onlineBackupSettingsFragment;
        this.totalBytes = totalBytes;
        this.usedBytes = usedBytes;
        this.account = account;
    }

    @Override // java.lang.Runnable
    public final void run() {
        OnlineBackupSettingsFragment onlineBackupSettingsFragment;
        int flag = OnlineBackupSettingsFragment.REQUEST_CODE;
        onlineBackupSettingsFragment = this.fragment;
        // requireContext throws when the fragment is not attached, so a fragment that is no longer
        // added skips the update entirely.
        if (onlineBackupSettingsFragment.isAdded()) {
            long total = this.totalBytes;
            // Example: a total of 16,000,000,000 bytes with 6,000,000,000 used is shown as about
            // 10 GB remaining of 16 GB, while a total of zero or less takes the account-name
            // summary below instead.
            if (total > 0) {
                Preference preference = onlineBackupSettingsFragment.drivePref;
                if (preference != null) {
                    // string resource taking the remaining and the total size
                    preference.setSummary(onlineBackupSettingsFragment.getString(2132017932, Formatter.formatShortFileSize(onlineBackupSettingsFragment.requireContext(), total - this.usedBytes), Formatter.formatShortFileSize(onlineBackupSettingsFragment.requireContext(), total)));
                    return;
                }
                return;
            }
            Preference preference2 = onlineBackupSettingsFragment.drivePref;
            if (preference2 != null) {
                // string resource taking the account name
                preference2.setSummary(onlineBackupSettingsFragment.getString(2132017902, this.account.name));
            }
        }
    }
}
