package app.hilt.fragments;

import com.velrenix.SyncStatusBroadcastReceiver;
import com.brivinor.settings.OnlineBackupSettingsFragment;

/**
 * Shows the sync status and progress on the sync preference
 * of the online backup settings.
 */
public final class OnlineBackupSyncListener extends SyncStatusBroadcastReceiver {

    public final OnlineBackupSettingsFragment fragment;

    public OnlineBackupSyncListener(OnlineBackupSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void displayUpdate(int status, long totalItems, long progress){
        // A detached fragment has no context for strings or resources, so the update is dropped.
        if(fragment.getContext() == null) return;
        // Statuses other than 0, 1, 2, 5 and 6 change nothing.
        switch(status){
            case 1 -> {
                // If the preference is not bound yet, the update is lost, not queued.
                if(fragment.syncNowPref != null) {
                    fragment.syncNowPref.setEnabled(false);
                    fragment.syncNowPref.setTitle(fragment.getString(2132017967));
                    // Progress is shown one-based: progress 0 of 10 reads as 1 of 10. totalItems
                    // is cast to int only to choose the plural form.
                    fragment.syncNowPref.setSummary(fragment.getResources().getQuantityString(2131886099,
                            (int) totalItems, progress +1 , totalItems));
                }
            }
            case 2 -> {
                if(fragment.syncNowPref != null) {
                    fragment.syncNowPref.setEnabled(false);
                    fragment.syncNowPref.setTitle(fragment.getString(2132017967));
                    fragment.syncNowPref.setSummary(fragment.getResources().getQuantityString(2131886085,
                            (int) totalItems, progress +1, totalItems));
                }
            }
            case 5 -> {
                if(fragment.syncNowPref != null) {
                    fragment.syncNowPref.setEnabled(false);
                    fragment.syncNowPref.setTitle(fragment.getString(2132017967));
                    // The empty summary clears any counts left by an earlier status.
                    fragment.syncNowPref.setSummary("");
                }
            }
            // A sync that ends, synced or cancelled (a failed one ends cancelled), enables the
            // preference again through updateLastSyncSummary.
            case 0, 6 -> fragment.updateLastSyncSummary();
        }
    }
}
