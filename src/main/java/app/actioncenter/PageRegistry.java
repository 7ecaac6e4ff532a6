/*
 * Static store of action-center pages and of observers held through weak references.
 * PageRegisterAction adds and removes pages on the UI thread and then calls notifyObservers.
 * listVisible reads the page list and returns the visible pages in sorted order.
 */
package app.actioncenter;

import android.database.DataSetObserver;

import app.dispatch4.MappingFunction;
import app.dispatch4.ReducerFunction;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import com.brivinor.lightspeed.App;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class PageRegistry {
   // Weak references to DataSetObserver instances.
   public static final ArrayList observers = new ArrayList();
   public static final ArrayList pages = new ArrayList();

   public static final void notifyObservers() {
      ArrayList list = observers;
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         WeakReference reference = (WeakReference)iterator.next();
         DataSetObserver observer = (DataSetObserver)reference.get();
         // A cleared reference means its observer was garbage-collected, so it is skipped rather
         // than called.
         if (observer != null) {
            observer.onChanged();
         }
      }

      CollectionsKt.removeAll(list, (Function1) new MappingFunction(10));
   }

   public static final void register(BasePage page) {
      App.Companion.runOnUIThread(new PageRegisterAction(page, 0));
   }

   public static final List<BasePage> listVisible(int section) {
      ArrayList result = new ArrayList();
      Iterator iterator = pages.iterator();

      while(iterator.hasNext()) {
         Object item = iterator.next();
         BasePage page = (BasePage)item;
         page.getClass();
         // Only section 0 yields pages; for any other section the result is empty.
         if (section == 0 && page.isVisible()) {
            result.add(item);
         }
      }

      ReducerFunction reducer = new ReducerFunction(2);
      // Sorting goes through ReducerFunction(2) by comparator kind 0 and returns a new list, so
      // the pages list keeps its insertion order.
      return CollectionsKt.sortedWith((List)result, (Comparator)(new PageSortComparator(0, reducer)));
   }
}
