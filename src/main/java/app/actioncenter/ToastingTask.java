/*
 * Background task that does three things in order: shows a long toast, posts ServiceProvider(29)
 * to the UI thread, and unregisters its MugshotNotice owner.
 */
package app.actioncenter;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.E_2;

import app.dispatch3.ServiceProvider;

import com.brivinor.lightspeed.App;

import java.util.ArrayList;

import tasks.BaseTask;

public final class ToastingTask extends BaseTask {
   public final MugshotNotice owner;
   public final Context context;

   public ToastingTask(Context context, MugshotNotice owner, E_2 fragment) {
      super(fragment);
      this.context = context;
      this.owner = owner;
   }

   @Override
   public final void execute() {
      // Duration 1 is Toast.LENGTH_LONG; the toast uses the context passed to the constructor.
      Toast.makeText(this.context, 2132017721, 1).show();
      ArrayList observers = PageRegistry.observers;
      // This ServiceProvider comes from app.dispatch3, not the actioncenter factory of the same
      // name.
      App.companion.runOnUIThread(new ServiceProvider(29));
      this.owner.unregister();
   }
}
