/*
 * Sends the user into MainActivity for a chosen collection: launchMainActivity marks login set-up
 * as done, saves the collection as the current vault id in the lazily created AppSettings, and
 * starts MainActivity with that id as an extra and fade animations.
 */
package com.brivinor.lightspeed;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.brivinor.di.settings.AppSettings;
import com.brivinor.login.LoginActivity;
import com.brivinor.main.MainActivity;

public abstract class RootNavigator {
    public static final kotlin.Lazy settingsState = kotlin.LazyKt.lazy(new androidx.compose.runtime.D_2(12));

    public static void launchMainActivity(FragmentActivity activity, int collectionId) {
        LoginActivity.Companion.setSetUp(true);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("root_activity", true);
        AppSettings value = (AppSettings) settingsState.getValue();
        int previousVaultId = value.getVaultId();
        value.setVaultId(collectionId);
        // setFlags replaces any earlier flags, so it has to come before addFlags, or the added
        // flag would be lost.
        intent.setFlags(75497472);
        intent.putExtra("extra_collection_id", collectionId);
        intent.addFlags(65536);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
