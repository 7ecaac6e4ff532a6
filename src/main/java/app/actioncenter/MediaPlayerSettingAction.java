/*
 * Button actions of a VideoPlayerNotice: each kind removes the notice and then stores the player
 * choice, with kind 0 saving false and any other kind saving true.
 */
package app.actioncenter;

import com.brivinor.di.settings.AppSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Closes the notice and stores whether the default media player should be used.
public final class MediaPlayerSettingAction implements Function0<Unit> {

   public final int kind;
   public final VideoPlayerNotice owner;

   /**
    * kind picks the branch in invoke; owner is the notice that is removed and whose settings are
    * written.
    */
   public MediaPlayerSettingAction(VideoPlayerNotice owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Unit invoke() {
      switch(this.kind) {
      case 0:
         VideoPlayerNotice notice = this.owner;
         notice.unregister();
         Object settings = notice.getSettings();
         ((AppSettings)settings).saveBoolean("use_default_media_player", false);
         // Only this branch bumps the sync version, after saving false.
         settings = notice.getSettings();
         ((AppSettings)settings).bumpSyncVersion();
         break;
      default:
         VideoPlayerNotice target = this.owner;
         target.unregister();
         Object targetSettings = target.getSettings();
         ((AppSettings)targetSettings).saveBoolean("use_default_media_player", true);
      }

      return Unit.INSTANCE;
   }
}
