package app.actioncenter;

import android.os.StatFs;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.w_2;
import androidx.compose.foundation.D_2;
import androidx.compose.foundation.U_2;
import androidx.compose.foundation.f0_2;
import androidx.compose.foundation.layout.G_2;
import androidx.compose.runtime.j1_2;
import androidx.compose.runtime.snapshots.x_2;
import androidx.compose.ui.graphics.E_2;
import androidx.compose.ui.graphics.k0_2;
import androidx.compose.ui.layout.m0_2;
import androidx.lifecycle.S_2;

import app.RootEntryPoint;
import app.album.ui.AlbumEntryPoint;
import app.discord.DiscordEntryPoint;
import app.dispatch4.MappingFunction;
import app.doors.DoorManager;
import app.provider.ProviderEntryPoint;
import app.provider.VaultImporter;
import app.storage2.StorageVolumeInfo;

import cache.DiskCacheConfig;
import checks.Preconditions2;
import cleaner.CleanerSettings;

import com.brivinor.data.Vaulter$Companion;
import com.brivinor.lightspeed.App;
import com.brivinor.lightspeed.AppComponentImpl;
import com.brivinor.trash.TrashFragment;

import java.io.File;

import core.Unit;
import functions.ActionCallback;
import locator.ServiceLocator;

import okio.y_2;

// Supplies the value selected by kind; used as the factory of lazily created dependencies.
public final class ServiceProvider implements ActionCallback {
   public final int kind;

   public ServiceProvider(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      Unit unit = Unit.INSTANCE;
      // Kinds 0 to 3 back BasePage's lazy fields. Kinds 4, 10 and 15 only return Unit.
      switch(kind) {
      case 0:
         return ((AppComponentImpl)ServiceLocator.get(App.companion.getContext(), ServiceEntryPoint.class)).getSettings();
      case 1:
         return (DoorManager)((AppComponentImpl)ServiceLocator.get(App.companion.getContext(), ServiceEntryPoint.class)).doorManagerProvider.get();
      case 2:
         return ((AppComponentImpl)ServiceLocator.get(App.companion.getContext(), ServiceEntryPoint.class)).getDriveAccountManager();
      case 3:
         return (CleanerSettings)((AppComponentImpl)ServiceLocator.get(App.companion.getContext(), ServiceEntryPoint.class)).cleanerSettingsProvider.get();
      case 4:
         return unit;
      case 5: {
         okio.t_2 fileSystem = okio.l_2.b;
         y_2 directory = okio.l_2.q.e("coil3_disk_cache");
         // This 10 MiB default is kept when creating the directory or querying StatFs throws.
         long maxSize = 10485760L;

         try {
            File file = directory.toFile();
            // The mkdir result is ignored. The directory must exist before StatFs, which throws
            // IllegalArgumentException for a missing path.
            file.mkdir();
            String absolutePath = file.getAbsolutePath();
            StatFs stats = new StatFs(absolutePath);
            // Block size times block count is the volume's total size in bytes.
            long blockCount = stats.getBlockCountLong();
            // Two percent of the volume, kept between 10 MiB and 250 MiB.
            maxSize = Preconditions2.clamp((long)(0.02 * (stats.getBlockSizeLong() * blockCount)), 10485760L, 262144000L);
         } catch (Exception e) {
         }

         return new DiskCacheConfig(maxSize, fileSystem, directory);
      }
      case 6:
         return new S_2(new StorageVolumeInfo());
      case 7:
         return ((AppComponentImpl)ServiceLocator.get(App.companion.getContext(), AlbumEntryPoint.class)).getAnalytics();
      case 8:
         return App.companion.getContext().getResources().getDimensionPixelSize(2131166295);
      case 9:
         return App.companion.getContext().getResources().getDimensionPixelSize(2131166294);
      case 10: {
         int mode = TrashFragment.DEFAULT_MODE;
         return unit;
      }
      case 11:
         return StorageVolumeInfo.getStorageComponent();
      case 12:
         return ((AppComponentImpl)ServiceLocator.get(App.companion.getContext(), DiscordEntryPoint.class)).getSettings();
      case 13:
         return ((AppComponentImpl)ServiceLocator.get(App.companion.getContext(), ProviderEntryPoint.class)).getSettings();
      case 14:
         return ((AppComponentImpl)ServiceLocator.get(App.companion.getContext(), ProviderEntryPoint.class)).getDriveAccountManager();
      case 15: {
         Vaulter$Companion companion = VaultImporter.companion;
         return unit;
      }
      case 16:
         return ((AppComponentImpl)ServiceLocator.get(App.companion.getContext(), RootEntryPoint.class)).getSettings();
      case 17:
         return ((AppComponentImpl)ServiceLocator.get(App.companion.getContext(), RootEntryPoint.class)).getStorage();
      case 18: {
         // Packs two 1.0f values into one long.
         long packed = (long)Float.floatToRawIntBits(1.0F) << 32 | (long)Float.floatToRawIntBits(1.0F) & 4294967295L;
         return new m0_2(packed);
      }
      case 19: {
         long offset = E_2.f(0.0F, 0.0F);
         return new k0_2(offset);
      }
      case 20: {
         // Probe the private InputMethodManager fields; fall back to the shared instance when one is missing.
         w_2 result;
         try {
            InputMethodManager.class.getDeclaredField("mServedView").setAccessible(true);
            InputMethodManager.class.getDeclaredField("mNextServedView").setAccessible(true);
            InputMethodManager.class.getDeclaredField("mH").setAccessible(true);
            result = new w_2();
         } catch (NoSuchFieldException e) {
            result = w_2.a;
         }

         return result;
      }
      case 21:
         // The bound is exclusive, so results run from 65536 to 2147418111 + 65536 =
         // Integer.MAX_VALUE, with no overflow.
         return kotlin.random.e_2.q.e().nextInt(2147418112) + 65536;
      case 22: {
         x_2 observer = new x_2(new MappingFunction(18));
         // The handle returned by registration is kept on the observer.
         observer.h = androidx.compose.runtime.snapshots.j.e.registerApplyObserver(observer.d);
         return observer;
      }
      case 23: {
         androidx.compose.runtime.E_2 local = U_2.a;
         return D_2.a;
      }
      case 24:
         return new f0_2();
      case 25:
         return new G_2();
      case 26: {
         j1_2 local = androidx.compose.foundation.text.d_2.a;
         return null;
      }
      case 27: {
         androidx.compose.runtime.E_2 local = androidx.compose.foundation.text.selection.l_2.a;
         return null;
      }
      case 28:
         return androidx.compose.foundation.text.selection.n_2.b;
      default: {
         j1_2 local = androidx.compose.material.ripple.n_2.a;
         return androidx.compose.material.ripple.c_2.b;
      }
      }
   }
}
