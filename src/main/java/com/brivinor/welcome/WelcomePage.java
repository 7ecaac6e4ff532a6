/*
 * Builds the first pager screen, which shows terms with tappable links. On the first visit it
 * turns the shared next button into an accept button that records consent before advancing.
 */
package com.brivinor.welcome;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.Device;
import com.android.easytracker.Analytics;
import com.android.easytracker.AnalyticsTrackedActivity;
import com.brivinor.lightspeed.R;
import com.brivinor.settings.model.InstallTimingSettings;
import com.brivinor.views.FancyPagerScreen;

public class WelcomePage implements FancyPagerScreen.PrettyPage {

    private boolean setup = false;


    @Override
    public View getView(final AnalyticsTrackedActivity context, ViewGroup container) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        TextView termsAndConditions = (TextView)view.findViewById(R.id.terms);
        // LinkMovementMethod makes links inside the terms text respond to taps.
        termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }


    @Override
    public void onPagedTo(FancyPagerScreen screen) {

        // The setup flag limits the analytics, the first-run timestamp and the button swap to the
        // first visit of this page object.
        if(!setup) {
            InstallTimingSettings.recordFirstRunDateTime();
            WelcomePagerScreen.recordEvent("start_setup");
            Analytics.setUserProperty("RuntimePermissionsDevice", Device.USES_RUNTIME_PERMISSIONS ? "true" : "false");
            // The original label is kept so it can be restored after consent; the replacement
            // listener then only advances one page.
            final String welcomeNextButtonText = (String) screen.next.getText();
            screen.next.setText(R.string.accept_button_text);
            screen.next.setOnClickListener(view -> {
                WelcomePagerScreen.recordEvent("consent");
                screen.enableNextStep();
                screen.pager.setCurrentItem(screen.pager.getCurrentItem() + 1);
                screen.next.setText(welcomeNextButtonText);
                screen.next.setOnClickListener(view2 -> screen.pager.setCurrentItem(screen.pager.getCurrentItem() + 1));
            });
            setup = true;
        }


        // Forward controls are shown on every visit, not just the first.
        screen.forwardControls.setVisibility(View.VISIBLE);
    }
}
