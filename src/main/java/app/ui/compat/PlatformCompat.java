/*
 * Static one-line wrappers around Android text layout and back-dispatch APIs. Each method
 * constructs a builder or layout, casts a value, or forwards to a single platform call with some
 * arguments fixed.
 */
package app.ui.compat;

import android.graphics.text.LineBreakConfig;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import backpress.BackCallback;

/**
 * Thin wrappers around newer platform text layout and back navigation APIs.
 */
public abstract class PlatformCompat {
  public static LineBreakConfig.Builder newLineBreakConfigBuilder () {
    return new LineBreakConfig.Builder();
  }

  public static BoringLayout.Metrics getBoringMetrics (CharSequence str, TextPaint textPaint, TextDirectionHeuristic direction) {
    // The null Metrics argument makes isBoring allocate fresh metrics, and true enables fallback
    // line spacing. It returns null when the text cannot use a BoringLayout.
    return BoringLayout.isBoring(str, textPaint, direction, true, null);
  }

  public static BoringLayout newBoringLayout (CharSequence str, TextPaint textPaint, int width, Layout.Alignment alignment, BoringLayout.Metrics metrics, boolean includePad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
    // A spacing multiplier of 1 and an addition of 0 leave line height unscaled. The final true
    // enables fallback line spacing, matching getBoringMetrics.
    return new BoringLayout(str, textPaint, width, alignment, 1f, 0f, metrics, includePad, ellipsize, ellipsizedWidth, true);
  }

  public static OnBackInvokedCallback asBackCallback (Object value) {
    // Throws ClassCastException when value is not an OnBackInvokedCallback.
    return (OnBackInvokedCallback) value;
  }

  public static void applyLineBreakConfig (StaticLayout.Builder builder, LineBreakConfig config) {
    builder.setLineBreakConfig(config);
  }

  public static void registerBackCallback (OnBackInvokedDispatcher dispatcher, BackCallback callback) {
    // PRIORITY_OVERLAY ranks above default priority, so this callback receives back events before
    // default-priority callbacks while it is registered.
    dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
  }
}
