/*
 * Comparator that delegates by kind. Kinds 0, 4, 6 and 7 call a wrapped two-argument function and
 * take the int value of its Number result. Any other kind treats the target as an array of
 * Function1 selectors and compares their values in array order.
 */
package app.actioncenter;

import app.dispatch4.ReducerFunction;

import java.util.Comparator;
import java.util.function.BiFunction;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Each kind selects a different comparison strategy for the wrapped target.
public final class PageSortComparator implements Comparator {
   public final int kind;
   public final Object target;

   /**
    * target must match the kind: a ReducerFunction for 0, a Function2 for 4, a BiFunction for 6
    * and 7, and a Function1 array otherwise; any other pairing makes compare throw
    * ClassCastException.
    */
   public PageSortComparator(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final int compare(Object left, Object right) {
      switch(this.kind) {
      case 0:
         return ((Number)((ReducerFunction)this.target).apply(left, right)).intValue();
      case 4:
         return ((Number)((Function2)this.target).invoke(left, right)).intValue();
      case 6:
         return ((Number)((BiFunction)this.target).apply(left, right)).intValue();
      case 7:
         return ((Number)((BiFunction)this.target).apply(left, right)).intValue();
      default:
         // The first selector whose values differ decides the order.
         Function1[] selectors = (Function1[])this.target;
         int result = 0;
         int count = selectors.length;
         int index = 0;

         while(true) {
            if (index >= count) {
               // An empty selector array, or selectors that all give equal values, yields 0.
               return result;
            }

            Function1 selector = selectors[index];
            result = android.support.v4.media.session.a_2.g((Comparable)selector.invoke(left), (Comparable)selector.invoke(right));
            if (result != 0) {
               break;
            }

            ++index;
         }

         return result;
      }
   }
}
