/*
 * Shared preferences listener that, on any change, recomputes a value with zzac.zzb for its fixed
 * context and key. It then passes that value to set on the c field of a zzs instance.
 */
package app.ui.compat;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.internal.util.zzac;
import com.google.android.gms.ads.internal.util.zzs;

/**
 * Recomputes the value held by {@link zzs} for the given key whenever the
 * shared preferences change.
 */
public final class PreferenceSyncListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final zzs settingsService;
    public final Context appContext;
    public final String prefKey;

    public PreferenceSyncListener (zzs settingsService, Context appContext, String prefKey) {
        this.settingsService = settingsService;
        this.appContext = appContext;
        this.prefKey = prefKey;
    }

    @Override
    public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key) {
        // The changed key is ignored, so a change to any preference recomputes from prefKey.
        settingsService.c.set(zzac.zzb(appContext, prefKey));
    }
}
