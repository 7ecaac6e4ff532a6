package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.q0;

import app.hilt.ComponentManager;
import app.hilt.HiltContextWrapper;
import app.hilt.component.ComponentAware;
import app.support.checks.Checks;
import app.support.context.ContextChecks;
import app.support.AppUtils;
import com.brivinor.dialog.UnreachableVaultBottomSheetDialogFragment;
import com.brivinor.di.settings.VaultLocation;
import com.brivinor.lightspeed.FragmentComponent;

public abstract class InjectableFragment extends BaseFragment implements ComponentAware {
    public HiltContextWrapper contextWrapper;
    public volatile ComponentManager componentManager;
    public boolean disableGetContext = false;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final LayoutInflater H(Bundle savedInstanceState) {
        LayoutInflater H = super.H(savedInstanceState);
        // The inflater is cloned so that views inflated through it get a context wrapping this
        // fragment.
        return H.cloneInContext(new HiltContextWrapper(H, this));
    }

    @Override // app.hilt.component.ComponentAware
    public final Object generatedComponent() {
        // Double-checked locking: the lock ensures only one ComponentManager is created, and the
        // volatile field makes the finished instance visible to other threads.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public final q0 getDefaultViewModelProviderFactory() {
        return AppUtils.wrapViewModelFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void initContextWrapper() {
        if (this.contextWrapper == null) {
            // Built once; later calls keep the first wrapper even if the base context changes.
            Context j = super.j();
            this.contextWrapper = new HiltContextWrapper(j, this);
            this.disableGetContext = ContextChecks.shouldDisableGetContext(super.j());
        }
    }

    @Override
    public final Context j() {
        // Returns the wrapper when the base context exists or disableGetContext is set, otherwise
        // null.
        if (super.j() != null || this.disableGetContext) {
            initContextWrapper();
            return this.contextWrapper;
        }
        return null;
    }

    // field injection from the generated component, done only once
    public final void injectIfNeeded() {
        // The flag is set before the lookup, so a failing lookup is not retried on the next
        // attach.
        if (!this.injected) {
            this.injected = true;
            ActivityComponent activityComponent = (ActivityComponent) generatedComponent();
            ((UnreachableVaultBottomSheetDialogFragment) this).settings = (VaultLocation) ((FragmentComponent) activityComponent).appComponent.settingsProvider.get();
        }
    }

    @Override
    public final void z(Activity activity) {
        this.i1 = true;
        HiltContextWrapper hiltContextWrapper = this.contextWrapper;
        // A second attach must come from the same activity; a retained fragment attached to a new
        // activity fails this check.
        Checks.checkState(hiltContextWrapper == null || ComponentManager.unwrap(hiltContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
        injectIfNeeded();
    }

    @Override
    public final void A(Context context) {
        // The superclass runs first so the base context is available before the wrapper is built.
        super.A(context);
        initContextWrapper();
        injectIfNeeded();
    }
}
