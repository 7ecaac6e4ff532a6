/*
 * Fragment that offers the backup subscription: onCreateView wires the monthly and annual buy
 * buttons, fills in prices from the store catalog and from remote flags read through
 * TagManagerHelper, and logs an impression. Purchases go through Store.buyItem with a callback
 * that calls remove(), which pops the back stack and, in end-of-trial mode, records the dismissal.
 * showInView and showEndTrialIfNeeded are the entry points; both push the fragment onto the back
 * stack so that remove() can pop it. The host activity must implement BillingResultObserver,
 * because each buy click casts it.
 */
package com.brivinor.store.sales;

import static com.brivinor.store.Store.ITEM_BACKUP_SUBSCRIPTION_10;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivinor.billing.BillingResultObserver;
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper;
import com.brivinor.lightspeed.R;
import com.brivinor.settings.model.Settings;
import com.brivinor.store.Store;
import com.brivinor.store.Store.CatalogEntry;
import com.brivinor.store.StoreAnalytics;

import java.text.NumberFormat;

public class UpgradeScreen extends Fragment {

  private View view = null;
  private boolean endTrial;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    endTrial = endTrial;
    // The view is inflated without a parent and cached in view, so findView works before
    // onCreateView returns, while getView() is still null.
    view = inflater.inflate(R.layout.page_upgrade, null);
    CatalogEntry item = Store.getItem(ITEM_BACKUP_SUBSCRIPTION_10.sku);
    CatalogEntry annualItem = TagManagerHelper.getAnnualSubscriptionItem();
    // When true, which is also the default passed in, the main button buys the monthly item; when
    // false it buys the annual one.
    boolean monthlyEnabled = TagManagerHelper
        .getBooleanBlocking("upgrade_month_enabled_2", 0L, true);
    long daysTrial = TagManagerHelper.getDaysTrial();
    Button upgrade = findView(R.id.upgrade);
    upgrade.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The source label, e.g. "End Trial - 7 days" or "Upgrade", is passed to the store along
        // with the item.
        Store.buyItem(getActivity(), monthlyEnabled ? item : annualItem,
            endTrial ? "End Trial - " + daysTrial + " days" : "Upgrade", new Runnable() {
              @Override
              public void run() {
                remove();
              }
            }, (BillingResultObserver) getActivity());
      }
    });

    Button upgradeAnnual = findView(R.id.upgrade_annual);
    upgradeAnnual.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Store.buyItem(getActivity(), annualItem,
            endTrial ? "End Trial - " + daysTrial + " days" : "Upgrade", new Runnable() {
              @Override
              public void run() {
                remove();
              }
            }, (BillingResultObserver) getActivity());
      }
    });


    // The impression always reports the monthly item, even when the main button buys the annual
    // one.
    StoreAnalytics
        .trackItemImpression(getContext(), item,
            endTrial ? "End Trial - " + daysTrial + " days" : "Upgrade");

    if (endTrial) {
      TextView headline = (TextView) findView(R.id.upgrade_headline);
      headline.setText(R.string.thanks_for_trying);
      TextView description = (TextView) findView(R.id.upgrade_description);
      description.setText(R.string.upgrade_today_continue);
    }

    // Starts with the monthly price; the block below may replace it with the annual per-month
    // price.
    upgrade.setText(getContext().getString(R.string.n_per_month, item.priceFormatted));

    if (TagManagerHelper.getBooleanBlocking("upgrade_annual_enabled", 0L, false)) {
      // Annual price spread over twelve months, formatted in the default locale's currency rather
      // than in item.currency.
      double annualPrice = annualItem.priceMicros / 1000000d / 12;
      String priceFormatted = NumberFormat.getCurrencyInstance().format(annualPrice);
      findView(R.id.annually_text).setVisibility(View.VISIBLE);
      if (monthlyEnabled) {
        TextView saveAnnuallyText = (TextView) findView(R.id.save_annually);
        // Truncated saving, e.g. a monthly price of 9.99 and an annual price of 99.99 give 8.3325
        // per month, 1 - 8.3325/9.99 ≈ 0.166, shown as 16.
        int percentSaved = (int) ((1 - annualPrice / (item.priceMicros / 1000000d)) * 100);
        saveAnnuallyText.setText(getContext().getString(R.string.save_percent, percentSaved));
        findView(R.id.annual).setVisibility(View.VISIBLE);
        upgradeAnnual.setText(getContext().getString(R.string.n_per_month, priceFormatted));
      } else {
        // With monthly disabled the main button already buys the annual item, so it shows the
        // annual per-month price.
        upgrade.setText(getContext().getString(R.string.n_per_month, priceFormatted));
      }
    }

    findView(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        remove();
      }
    });

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T findView(int id) {
    if (view == null) {
      return getView().findViewById(id);
    }
    return view.findViewById(id);
  }

  public static void showInView(FragmentActivity context, int contentViewId) {
    FragmentManager fragmentManager = context.getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(contentViewId, new UpgradeScreen(), null);
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  public static boolean showEndTrialIfNeeded(FragmentActivity context, int contentViewId) {
    // Shows the screen only after a trial has started and ended, while the user hasn't dismissed
    // this screen and holds no backup subscription.
    if (Settings.getBackupTrialStartTime() > 0 && !Settings.isBackupTrialActive()
        && !Settings.getTrialEndViewDismissed() && !Store.hasBackupSubscription(context)) {
      // Posted to the UI thread so callers on other threads can use it, and committed allowing
      // state loss so it doesn't throw if the activity has already saved its state. Returning true
      // means only that the transaction was queued.
      context.runOnUiThread(() -> context.getSupportFragmentManager()
          .beginTransaction()
          .add(new UpgradeScreen(), null)
          .addToBackStack(null)
          .commitAllowingStateLoss());
      return true;
    }
    return false;
  }

  /**
   * Dismissing in end-of-trial mode stores the flag that showEndTrialIfNeeded checks, so the
   * screen is not offered again.
   */
  private void remove() {
    if (endTrial) {
      Settings.setTrialEndViewDismissed();
    }
    getActivity().getSupportFragmentManager().popBackStack();
  }
}
