/*
 * Function0 factory whose invoke returns one object chosen by kind. Most kinds look up the
 * application's Hilt component through EntryPointAccessors.fromApplication and return a dependency
 * from it. BasePage wraps kinds 0 to 3 in lazies, so those lookups run only on first use. Some
 * kinds build their value directly: kind 6 gives a MutableLiveData holding a new
 * StorageVolumeInfo, 8 and 9 give dimension sizes in pixels, and 4, 10 and 15 return Unit.
 */
package app.actioncenter;

import androidx.lifecycle.MutableLiveData;

import app.album.ui.AlbumEntryPoint;
import app.media3.r_2;
import app.doors.DoorManager;
import app.provider.VaultImporter;
import app.storage2.StorageVolumeInfo;

import cleaner.CleanerSettings;

import com.brivinor.lightspeed.App;
import com.brivinor.lightspeed.AppComponentImpl;
import com.brivinor.lightspeed.ComponentMarker;
import com.brivinor.trash.TrashFragment;

import dagger.hilt.android.EntryPointAccessors;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Supplies the value selected by kind; used as the factory of lazily created dependencies.
public final class ServiceProvider<T> implements Function0<T> {
   public final int kind;

   public ServiceProvider(int kind) {
      this.kind = kind;
   }

   @Override
   @SuppressWarnings("unchecked")
   public final T invoke() {
      // The cast is unchecked, so a caller typed to the wrong T fails only where the value is
      // used.
      return (T) provide();
   }

   public final Object provide() {
      int kind = this.kind;
      Unit unit = Unit.INSTANCE;
      // Kind 5 and any kind above 16 fall to the default branch and return storage from the
      // component.
      switch(kind) {
      case 0:
         return ((AppComponentImpl)EntryPointAccessors.fromApplication(App.Companion.getContext(), ComponentMarker.class)).getSettings();
      case 1:
         return (DoorManager)((AppComponentImpl)EntryPointAccessors.fromApplication(App.Companion.getContext(), ComponentMarker.class)).disguiseManagerProvider.get();
      case 2:
         return ((AppComponentImpl)EntryPointAccessors.fromApplication(App.Companion.getContext(), ComponentMarker.class)).getDriveAccountManager();
      case 3:
         return (CleanerSettings)((AppComponentImpl)EntryPointAccessors.fromApplication(App.Companion.getContext(), ComponentMarker.class)).cleanerSettingsProvider.get();
      case 4:
         return unit;
      case 6:
         return new MutableLiveData(new StorageVolumeInfo());
      case 7:
         return ((AppComponentImpl)EntryPointAccessors.fromApplication(App.Companion.getContext(), AlbumEntryPoint.class)).getAnalytics();
      case 8:
         // Returns a boxed Integer in pixels for the current display density.
         return App.Companion.getContext().getResources().getDimensionPixelSize(2131166295);
      case 9:
         return App.Companion.getContext().getResources().getDimensionPixelSize(2131166294);
      case 10: {
         int mode = TrashFragment.DEFAULT_MODE;
         return unit;
      }
      case 11:
         return StorageVolumeInfo.getStorageComponent();
      case 12:
         return ((AppComponentImpl)EntryPointAccessors.fromApplication(App.Companion.getContext(), r_2.class)).getSettings();
      case 13:
         // Kinds 13 and 16 repeat kind 0's lookup, and kind 14 repeats kind 2's, giving separate
         // factories for the same dependency.
         return ((AppComponentImpl)EntryPointAccessors.fromApplication(App.Companion.getContext(), ComponentMarker.class)).getSettings();
      case 14:
         return ((AppComponentImpl)EntryPointAccessors.fromApplication(App.Companion.getContext(), ComponentMarker.class)).getDriveAccountManager();
      case 15: {
         VaultImporter.Companion companion = VaultImporter.Companion;
         return unit;
      }
      case 16:
         return ((AppComponentImpl)EntryPointAccessors.fromApplication(App.Companion.getContext(), ComponentMarker.class)).getSettings();
      default:
         return ((AppComponentImpl)EntryPointAccessors.fromApplication(App.Companion.getContext(), ComponentMarker.class)).getStorage();
      }
   }
}
