/*
 * Window insets listener for an activity. When zzu() on the object from zzt.zzh().g() returns
 * null, it stores the display cutout's bounding rectangles there as text via zzv. On every call it
 * then forces the window's cutout mode to never and lets the view apply the insets itself.
 */
package app.ui.compat;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.gms.ads.internal.util.zzg;
import com.google.android.gms.ads.internal.zzt;

import java.util.Locale;

/**
 * Stores the display cutout bounds once and keeps the window out of the cutout area.
 */
public final class InsetsCutoutListener implements View.OnApplyWindowInsetsListener {

  public final Activity activity;

  public InsetsCutoutListener (Activity activity) {
    this.activity = activity;
  }

  @Override
  public WindowInsets onApplyWindowInsets (View v, WindowInsets insets) {
    // Recording runs only when zzu() returns null. Otherwise only the layout step below runs.
    if (zzt.zzh().g().zzu() == null) {
      DisplayCutout displayCutout = insets.getDisplayCutout();
      if (displayCutout != null) {
        zzg cutoutStore = zzt.zzh().g();
        // Rectangles are joined as left,top,right,bottom with "|" between them and no leading bar,
        // so two rects give "0,0,100,80|0,2000,100,2080". Locale.US keeps the digits ASCII on any
        // device locale.
        String kv = "";
        for (Rect r : displayCutout.getBoundingRects()) {
          String str = String.format(Locale.US, "%d,%d,%d,%d", r.left, r.top, r.right, r.bottom);
          if (!TextUtils.isEmpty(kv))
            kv += "|";
          kv += str;
        }
        cutoutStore.zzv(kv);
      } else {
        // Without a cutout an empty string is stored through zzv.
        zzt.zzh().g().zzv("");
      }
    }

    Window window = activity.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // The attributes are written back only when the mode differs, so later insets passes make no
    // setAttributes call.
    if (layoutParams.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER) {
      layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
      window.setAttributes(layoutParams);
    }

    // Setting a listener replaces the view's default inset handling, so delegating here restores
    // it and returns its result.
    return v.onApplyWindowInsets(insets);
  }
}
