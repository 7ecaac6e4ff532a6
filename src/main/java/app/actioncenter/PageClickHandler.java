/*
 * Click listener for a page's views: kind 0 runs the page's primary action, kind 1 its secondary
 * action, and any other kind unregisters the page.
 */
package app.actioncenter;

import android.view.View;

public final class PageClickHandler implements View.OnClickListener {
   public final int kind;
   public final BasePage page;

   public PageClickHandler(BasePage page, int kind) {
      this.kind = kind;
      this.page = page;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         this.page.getPrimaryAction().invoke();
         break;
      case 1:
         this.page.getSecondaryAction().invoke();
         break;
      default:
         this.page.unregister();
      }

   }
}
