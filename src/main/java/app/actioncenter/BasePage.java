/*
 * Base for action-center pages. Subclasses supply the title, summary, level, visibility, selection
 * and the primary and secondary actions, and this class gives defaults for subtitle, icon and
 * order. Dependencies come from ServiceProvider factories that run only on first use. A page's
 * identity is the hash of its shown content, so equals, and the list removal in PageRegistry that
 * relies on it, treat two pages with the same order, selection, texts and level as one page.
 * unregister posts the removal to the UI thread through PageRegisterAction.
 */
package app.actioncenter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivinor.di.settings.AppSettings;
import com.brivinor.lightspeed.App;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class BasePage {
   public final Context context;
   public Fragment host;
   /**
    * Each lazy calls ServiceProvider with its kind on the first getValue: kind 0 gives the
    * settings, 1 the DoorManager, 2 the drive account manager and 3 the CleanerSettings.
    */
   public final Lazy settingsLazy = LazyKt.lazy(new ServiceProvider(0));
   public final Lazy storageLazy = LazyKt.lazy(new ServiceProvider(1));
   public final Lazy accountLazy = LazyKt.lazy(new ServiceProvider(2));
   public final Lazy analyticsLazy = LazyKt.lazy(new ServiceProvider(3));
   public final int defaultIconRes = android.R.drawable.ic_dialog_alert;
   public final ServiceProvider<Unit> provider;

   public BasePage(Context context) {
      this.context = context;
      LogLevel level = LogLevel.WARNING;
      System.currentTimeMillis();
      this.provider = new ServiceProvider<>(4);
   }

   public abstract Function0<Unit> getSecondaryAction();

   public String getSubtitle() {
      return null;
   }

   public final AppSettings getSettings() {
      return (AppSettings)this.settingsLazy.getValue();
   }

   public abstract long getId();

   public int getIconRes() {
      return this.defaultIconRes;
   }

   public int getSubtitleRes() {
      return 0;
   }

   public int getOrder() {
      return 0;
   }

   public abstract Function0<Unit> getPrimaryAction();

   public abstract String getTitle();

   // Two pages are equal when their content hashes match.
   @Override
   public final boolean equals(Object other) {
      // A null argument counts as hash 0, so it is equal only when this page's key hashes to 0.
      return this.hashCode() == (other != null ? other.hashCode() : 0);
   }

   public abstract LogLevel getLevel();

   public abstract String getSummary();

   public abstract boolean isSelected();

   public abstract boolean isVisible();

   public void unregister() {
      ArrayList observers = PageRegistry.observers;
      App.Companion.runOnUIThread(new PageRegisterAction(this, 1));
   }

   /**
    * Order 2, selected, title "A", summary "B", no subtitle and WARNING give the key
    * "2true0ABnullWARNING". getId and getSubtitleRes take no part.
    */
   @Override
   public final int hashCode() {
      int order = getOrder();
      boolean selected = this.isSelected();
      String key = "" + order + selected + "0" + this.getTitle() + this.getSummary() + this.getSubtitle() + this.getLevel();
      return key.hashCode();
   }
}
