/*
 * Reads one boolean and three integer theme attributes, plus the display density, from a Context
 * once in the constructor and keeps them in final fields. An unresolved attribute falls back to
 * false or 0.
 */
package app.theme;

import android.content.Context;

import attrs.AttrResolver;
import navigation.NavigationHelper;

public final class ThemeAttributes {
  public final boolean enabled;
  public final int primaryColor;
  public final int accentColor;
  public final int spacing;
  public final float density;
  /**
   * Math.round of 5.1000000000000005 yields 5L, so this constant is 5.
   */
  public static final int ROUND_OFFSET = (int) Math.round(5.1000000000000005);

  public ThemeAttributes (Context context) {
    boolean enabled = NavigationHelper.resolveBoolean(context, 2130969091, false);
    int primaryColor = AttrResolver.resolveInt(2130969090, 0, context);
    int accentColor = AttrResolver.resolveInt(2130969089, 0, context);
    int spacing = AttrResolver.resolveInt(2130968907, 0, context);
    // Density is the pixels-per-dp scale factor, for example 2.0 when one dp spans two pixels.
    float density = context.getResources().getDisplayMetrics().density;
    this.enabled = enabled;
    this.primaryColor = primaryColor;
    this.accentColor = accentColor;
    this.spacing = spacing;
    this.density = density;
  }
}
