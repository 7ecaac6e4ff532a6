/*
 * One-page pager screen that prompts existing users to set up backup sync. showIfNeeded checks
 * shouldShow and, when it passes, builds the screen on the UI thread; the two-argument constructor
 * registers the screen as a back listener on the given observable. Done and Back both detach the
 * view and unregister the listener, but only Done clears the settings flag, so a screen closed
 * with Back can be offered again.
 */
package com.brivinor.syncsetup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ComponentActivity;

import com.brivinor.dynamicconfig.DynamicConfig;
import com.brivinor.lightspeed.R;
import com.brivinor.navigation.OnBackListener;
import com.brivinor.navigation.OnBackPressedObservable;
import com.brivinor.settings.model.InstallTimingSettings;
import com.brivinor.settings.model.Settings;
import com.brivinor.views.FancyPagerScreen;

public class SyncSetupScreen extends FancyPagerScreen implements OnBackListener {

  private OnBackPressedObservable onBackPressedObservable;

  public SyncSetupScreen(Context context, OnBackPressedObservable onBackPressedObservable) {
    super(context);
    this.onBackPressedObservable = onBackPressedObservable;
    onBackPressedObservable.registerOnBackListener(this);
  }

  public static boolean showIfNeeded(
      AppCompatActivity context,
      OnBackPressedObservable onBackPressedObservable) {
    // Returns true as soon as showing is queued, before the screen is actually displayed.
    if (shouldShow(context)) {
      context.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          FancyPagerScreen.show(context, new SyncSetupScreen(context, onBackPressedObservable));
        }
      });
      return true;
    }
    return false;
  }

  public SyncSetupScreen(Context context) {
    super(context);
  }

  public SyncSetupScreen(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SyncSetupScreen(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * All three must hold: isDaysSinceFirstRun accepts the configured number of days, the show flag
   * is still set, and backup isn't authorized yet.
   */
  static boolean shouldShow(Context context) {
    return InstallTimingSettings.isDaysSinceFirstRun(
        DynamicConfig.getInt(context, R.integer.sync_setup_reminder_timing))
        && Settings.getShowOldUserBackupSetupScreen(context)
        && !Settings.isBackupAuthorized();
  }


  /**
   * Needs the observable from the two-argument constructor, because the other constructors leave
   * it null; the view is detached before the listener is unregistered and the reference cleared.
   */
  private void remove() {
    ((ViewGroup) getParent()).removeView(this);
    onBackPressedObservable.removeOnBackClickListener(this);
    onBackPressedObservable = null;
  }

  public void show(ComponentActivity activity) {
    show(activity, this);
  }

  @Override
  public PrettyPage[] getPages(Context context) {
    return new PrettyPage[]{new SyncSetupPage() };
  }

  @Override
  public void onDoneClick() {
    remove();
    // Clearing the flag makes shouldShow return false from now on.
    Settings.setShowOldUserBackupSetupScreen(false);
  }

  @Override
  public boolean onBackPressed() {
    remove();
    return true;
  }
}
