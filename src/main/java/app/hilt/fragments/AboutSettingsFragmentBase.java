/*
 * Prepares the about settings fragment for dependency injection. It wraps the fragment's context
 * and layout inflater with its DI component and fills six fields of AboutSettingsFragment from
 * app-wide providers. Both onAttach overloads call super first, then build the wrapper, then
 * inject, because the wrapper is built from super.getContext(), which attach sets. The component
 * manager is created once and lazily, and flags limit wrapping and injection to one time per
 * instance.
 */
package app.hilt.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import ads.AdConsentManager;
import app.ads.AdsManager;
import app.ads.BillingState;
import app.ads.LicenseState;
import app.base.BaseSettingsFragment;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import app.store.BillingSource;

import com.brivinor.di.settings.AppSettings;
import com.brivinor.lightspeed.AppComponentImpl;
import com.brivinor.lightspeed.FragmentComponent;
import com.brivinor.settings.AboutSettingsFragment;

import java.util.Objects;

public abstract class AboutSettingsFragmentBase extends BaseSettingsFragment implements GeneratedComponentManager<Object> {

    public ContextWrapper contextWrapper;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean contextInjected = false;
    public boolean isFragmentInjected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.initHiltContext();
        this.injectFields();
    }

    @Override
    public final void onAttach(Activity activity) {
		super.onAttach(activity);
		ContextWrapper wrapper = this.contextWrapper;
		// On a repeat attach the existing wrapper must belong to the same activity, or this throws
		// IllegalStateException; on first attach the wrapper is null and the check passes.
		Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		this.initHiltContext();
        this.injectFields();
	}

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
		// Inflation uses a clone of the inflater whose context is a wrapper bound to this fragment
		// rather than the bare activity.
		return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
	}

    public final void injectFields(){
        if(!isFragmentInjected) {
            // Set before any provider runs, so the second onAttach overload, or a call after a
            // provider has thrown, never injects again.
            isFragmentInjected = true;
            FeatureName providedComponent = ((FeatureName) this.generatedComponent());
            // Throws ClassCastException unless this instance is an AboutSettingsFragment.
            AboutSettingsFragment view = (AboutSettingsFragment) this;
            AppComponentImpl appComponent = ((FragmentComponent) providedComponent).appComponent;
            view.settings = ((AppSettings) appComponent.settingsProvider.get());
            view.store = ((BillingSource) appComponent.provideBillingSourceProvider.get());
            view.billingState = ((BillingState) appComponent.provideBillingStateProvider.get());
            view.licenseState = ((LicenseState) appComponent.provideLicenseStateProvider.get());
            view.adConsentManager = ((AdConsentManager) appComponent.adConsentManagerProvider.get());
            view.adsManager = ((AdsManager) appComponent.adsManagerProvider.get());
        }
    }

    @Override
    public final Object generatedComponent() {
		// Double-checked locking on the volatile field: readers skip the lock once the manager
		// exists, and the inner check stops two threads from each creating one.
		if (Objects.isNull(componentManager)) {
            Object lock = componentLock;
            synchronized (lock) {
                if (Objects.isNull(componentManager)) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
		return componentManager.generatedComponent();
	}

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return app.support.AppUtils.provideFragmentRepository(this,
                super.getDefaultViewModelProviderFactory());
	}

    @Override
    public final Context getContext() {
        boolean contextSet;
        contextSet = super.getContext() == null;
        // Returns null only when there is no base context and contextInjected is false; otherwise
        // it returns the wrapper, building it first if needed.
        if (contextSet && !contextInjected) return null;
        initHiltContext();
		return contextWrapper;
	}

    public final void initHiltContext() {
		if (Objects.isNull(contextWrapper)) {
			contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}
}
