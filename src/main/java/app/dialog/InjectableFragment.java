/*
 * A bottom sheet dialog fragment base that creates its dependency component lazily, hands out a
 * context wrapped around that component, and fills its settings field once on attach. Both
 * onAttach overloads call initContextWrapper and then injectIfNeeded, so the wrapper exists before
 * injection asks for the component. getContext and onGetLayoutInflater return the wrapped context,
 * and the view model factory is routed through the same component.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import android.content.ContextWrapper;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import com.brivinor.dialog.UnreachableVaultBottomSheetDialogFragment;
import com.brivinor.di.settings.AppSettings;
import com.brivinor.lightspeed.FragmentComponent;

public abstract class InjectableFragment extends BottomSheetDialogFragment implements GeneratedComponentManager<Object> {
    public ContextWrapper contextWrapper;
    /**
     * Volatile so the unlocked null check in generatedComponent never sees a half-built manager
     * published by another thread.
     */
    public volatile FragmentComponentManager componentManager;
    /**
     * When set, getContext keeps returning the wrapper even after the fragment's own context
     * becomes null.
     */
    public boolean disableGetContext = false;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater H = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater see the component-backed wrapper rather than the
        // raw fragment context.
        return H.cloneInContext(FragmentComponentManager.createContextWrapper(H, this));
    }

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            // The second null check under the lock stops two threads that both passed the first
            // check from each creating a manager.
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void initContextWrapper() {
        // Runs once: later calls keep the first wrapper and the flag value read at that time.
        if (this.contextWrapper == null) {
            Context j = super.getContext();
            this.contextWrapper = FragmentComponentManager.createContextWrapper(j, this);
            this.disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        if (super.getContext() != null || this.disableGetContext) {
            initContextWrapper();
            return this.contextWrapper;
        }
        return null;
    }

    // field injection from the generated component, done only once
    public final void injectIfNeeded() {
        if (!this.injected) {
            this.injected = true;
            Object activityComponent = generatedComponent();
            ((UnreachableVaultBottomSheetDialogFragment) this).settings = (AppSettings) ((FragmentComponent) activityComponent).appComponent.settingsProvider.get();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper hiltContextWrapper = this.contextWrapper;
        // An existing wrapper must resolve to the same activity, so reattaching to a different
        // activity fails here.
        Preconditions.checkState(hiltContextWrapper == null || FragmentComponentManager.findActivity(hiltContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
        injectIfNeeded();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        injectIfNeeded();
    }
}
