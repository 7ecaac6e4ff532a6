/*
 * A sales pager page shown at the end of the trial. Its upgrade button buys the subscription item
 * named by TagManagerHelper, and its no-thanks button only shows a toast. The view's tag holds a
 * Transformer that slides the upgrade button sideways as the page moves.
 */
package com.brivinor.store.sales;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.brivinor.billing.BillingResultObserver;
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper;
import com.brivinor.lightspeed.R;
import com.brivinor.store.Store;
import com.brivinor.views.FancyPagerScreen;

public class EndTrialMoreInfoPage implements FancyPagerScreen.PrettyPage {
    @Override
    public int getBackgroundColor(Context context) {
        // Returns a color resource id, not a resolved color value.
        return android.R.color.holo_purple;
    }

    @Override
    public View getView(final Activity context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_end_trial_upgrade_more_info, viewGroup, false);
        final Button upgrade = (Button) view.findViewById(R.id.upgrade);
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = TagManagerHelper.getSubscriptionItem();
                // The hosting Activity must implement BillingResultObserver, or this cast throws
                // when the button is tapped.
                Store.buyItem(context, item, "", (BillingResultObserver)context);
            }
        });
        view.findViewById(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "too bad", Toast.LENGTH_LONG).show();
            }
        });
        view.setTag(new FancyPagerScreen.Transformer() {
            @Override
            public void transform(float position) {
                // The shift is width times position divided by 1.2; for example, a 1200-pixel view
                // at position 0.5 moves the button 500 pixels.
                upgrade.setTranslationX(view.getWidth()*position/1.2f);
            }
        });
        return view;
    }

    @Override
    public void onPagedTo(FancyPagerScreen fancyPagerScreen) {

    }
}
