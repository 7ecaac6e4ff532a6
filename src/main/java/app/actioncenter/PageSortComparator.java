package app.actioncenter;

import callback.CallbackKind;
import codec.CodecSorter;
import media.MediaEntry;
import scoring.Scorer;
import layout.LayoutNode;
import app.dispatch4.ReducerFunction;
import numeric.NumericComparator;
import functions.Function1;
import functions.Function2;

import android.media.MediaCodec;

import androidx.compose.ui.text.C_2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.brivinor.di.sync.SyncAdapterImpl;

import java.util.Comparator;

// Each kind selects a different comparison strategy for the wrapped target.
public final class PageSortComparator implements Comparator {
   public final int kind;
   public final Object target;

   public PageSortComparator(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final int compare(Object left, Object right) {
      switch(this.kind) {
      case 0:
         return ((Number)((ReducerFunction)this.target).apply(left, right)).intValue();
      case 1:
         CodecSorter sorter = (CodecSorter)this.target;
         MediaEntry first = (MediaEntry)left;
         MediaEntry second = (MediaEntry)right;
         // Throws NullPointerException at once when the target is null.
         sorter.getClass();
         Class firstClass = first.descriptor.codecClass;
         // MediaCodec ranks 2, CallbackKind or LayoutNode rank 0, anything else 1. Lower ranks
         // sort first, so MediaCodec vs LayoutNode gives 2 - 0 = 2.
         byte firstRank;
         if (firstClass == MediaCodec.class) {
            firstRank = 2;
         } else if (firstClass != CallbackKind.class && firstClass != LayoutNode.class) {
            firstRank = 1;
         } else {
            firstRank = 0;
         }

         Class secondClass = second.descriptor.codecClass;
         byte secondRank;
         if (secondClass == MediaCodec.class) {
            secondRank = 2;
         } else if (secondClass != CallbackKind.class && secondClass != LayoutNode.class) {
            secondRank = 1;
         } else {
            secondRank = 0;
         }

         return firstRank - secondRank;
      case 2:
         Scorer scorer = (Scorer)this.target;
         // Right minus left puts higher scores first.
         return scorer.score(right) - scorer.score(left);
      case 3:
         return SyncAdapterImpl.compareObjects((C_2)this.target, left, right);
      case 4:
         return ((Number)((Function2)this.target).invoke(left, right)).intValue();
      case 5:
         return ((Number)((C_2)this.target).m(left, right)).intValue();
      case 6:
         return ((Number)((NumericComparator)this.target).apply(left, right)).intValue();
      case 7:
         return ((Number)((NumericComparator)this.target).apply(left, right)).intValue();
      case 8:
         // The first selector whose values differ decides the order.
         Function1[] selectors = (Function1[])this.target;
         // Stays 0 when there are no selectors, so every pair compares equal.
         int result = 0;
         int count = selectors.length;
         int index = 0;

         while(true) {
            if (index >= count) {
               return result;
            }

            Function1 selector = selectors[index];
            // Each selector runs on both sides and must return a Comparable.
            result = android.support.v4.media.session.a_2.g((Comparable)selector.invoke(left), (Comparable)selector.invoke(right));
            if (result != 0) {
               break;
            }

            ++index;
         }

         return result;
      default:
         // Buttons order by T0 (false first), then unpressed before pressed, then by child index
         // in the group.
         MaterialButtonToggleGroup group = (MaterialButtonToggleGroup)this.target;
         MaterialButton firstButton = (MaterialButton)left;
         MaterialButton secondButton = (MaterialButton)right;
         Boolean firstState = firstButton.T0;
         int order = firstState.compareTo(secondButton.T0);
         if (order == 0) {
            order = Boolean.valueOf(firstButton.isPressed()).compareTo(secondButton.isPressed());
            if (order == 0) {
               order = Integer.compare(group.indexOfChild(firstButton), group.indexOfChild(secondButton));
            }
         }

         return order;
      }
   }
}
