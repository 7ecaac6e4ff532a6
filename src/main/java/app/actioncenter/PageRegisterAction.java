package app.actioncenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Adds the page to the registry (kind 0) or removes it (any other kind), then notifies observers.
public final class PageRegisterAction implements Function0<Unit> {
   public final int kind;
   public final BasePage page;

   public PageRegisterAction(BasePage page, int kind) {
      this.kind = kind;
      this.page = page;
   }

   /**
    * Both PageRegistry.register and BasePage.unregister post this through runOnUIThread, so the
    * list changes and observers run on that thread.
    */
   @Override
   public final Unit invoke() {
      switch(this.kind) {
      case 0:
         PageRegistry.pages.add(this.page);
         PageRegistry.notifyObservers();
         break;
      default:
         // Removal goes through BasePage.equals, so any page with the same content hash is
         // removed.
         PageRegistry.pages.remove(this.page);
         PageRegistry.notifyObservers();
      }

      return Unit.INSTANCE;
   }
}
