/*
 * Supplies dependency injection for several fragment types through one base class, with classId
 * choosing the branch that each method takes. Attaching runs super.onAttach, builds a context
 * wrapper once through an inject method, then calls injectFragmentMembers, which fetches the
 * fragment component through generatedComponent and copies providers from its app component into
 * the concrete fragment's fields. The component manager is created lazily under componentLock and
 * shared by every branch. contextWrapper, hasContextAccess and membersInjected are each set once
 * per instance, so repeated attach calls do no extra work. getContext and onGetLayoutInflater hand
 * out wrapped contexts rather than the host's own.
 */
package app.hilt.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import albums.AlbumsComponent;
import albumviewer.AlbumViewerComponent;
import cleaner.CleanerSettings;
import com.brivinor.album.AlbumViewerFragment;
import com.brivinor.albums.AlbumsFragment;
import com.brivinor.di.settings.AppSettings;
import com.brivinor.di.sync.DriveAccountManager;
import com.brivinor.di.sync.SyncAdapter;
import com.brivinor.lightspeed.AppComponentImpl;
import com.brivinor.lightspeed.FragmentComponent;
import com.brivinor.media.pager.MediaPagerComposeFragment;
import com.brivinor.settings.VaultsSettingsFragment;
import com.brivinor.syncsetup.SyncSetupFragment;
import com.brivinor.trash.TrashFragment;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManager;
import app.events.EventDispatcher;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import mediapager.MediaPagerComponent;
import player.PremiumStore;
import dagger.hilt.internal.Preconditions;
import app.store.BillingSource;
import app.support.AppUtils;
import syncsetup.SyncSetupComponent;
import trash.TrashComponent;

/**
 * Because it implements GeneratedComponentManager<Object>, generatedComponent returns an untyped
 * component that injectFragmentMembers casts to the type matching classId.
 */
public abstract class HiltFragmentBase extends Fragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile is required by the double-checked creation below; without it a thread could read a
     * reference to a FragmentComponentManager whose construction it cannot yet see.
     */
    public volatile FragmentComponentManager componentManager;
    /**
     * Guards only the creation of componentManager; a single lock per instance serves every
     * classId branch and both private helpers.
     */
    public final Object componentLock;
    /**
     * Stays null until the first inject method runs, and the shown code never resets it;
     * onAttach(Activity) uses it to check that the fragment is not re-attached to a different
     * activity.
     */
    public ContextWrapper contextWrapper;
    // selects which of the merged fragment variants this instance is
    public final int classId;
    /**
     * Computed only when contextWrapper is created; when true, j() returns the wrapper even while
     * super.getContext() is null.
     */
    public boolean hasContextAccess;
    /**
     * Set to true before any provider is read, so a second onAttach leaves the fields untouched;
     * if a provider throws, the flag stays true and a later attach does not retry.
     */
    public boolean membersInjected;

    /**
     * classId is final: the values 0 to 4 pick their own branches, and every other value takes the
     * default branch, which treats this as a MediaPagerComposeFragment.
     */
    public HiltFragmentBase(int classId) {
        this.classId = classId;
        this.hasContextAccess = false;
        this.componentLock = new Object();
        this.membersInjected = false;
    }

    /**
     * Every branch does the same double-checked lazy creation of componentManager and returns its
     * component, and cases 3 and 4 reach it through private helpers with the same body. Since the
     * field is shared, whichever branch runs first creates the single manager used afterwards.
     */
    @Override
    public final Object generatedComponent() {
        switch (this.classId) {
            case 0:
                // The unlocked check is the fast path once the manager exists; the second check
                // inside the lock stops two threads that both saw null from each building a
                // manager.
                if (this.componentManager == null) {
                    synchronized (this.componentLock) {
                        if (this.componentManager == null) {
                            this.componentManager = new FragmentComponentManager(this);
                        }
                    }
                }
                return this.componentManager.generatedComponent();
            case 1:
                if (this.componentManager == null) {
                    synchronized (this.componentLock) {
                        if (this.componentManager == null) {
                            this.componentManager = new FragmentComponentManager(this);
                        }
                    }
                }
                return this.componentManager.generatedComponent();
            case 2:
                if (this.componentManager == null) {
                    synchronized (this.componentLock) {
                        if (this.componentManager == null) {
                            this.componentManager = new FragmentComponentManager(this);
                        }
                    }
                }
                return this.componentManager.generatedComponent();
            case 3:
                return lazyGeneratedComponent();
            case 4:
                return lazyGeneratedComponentAlt();
            default:
                if (this.componentManager == null) {
                    synchronized (this.componentLock) {
                        if (this.componentManager == null) {
                            this.componentManager = new FragmentComponentManager(this);
                        }
                    }
                }
                return this.componentManager.generatedComponent();
        }
    }

    /**
     * All six branches are identical: the framework's default factory is passed with this fragment
     * to AppUtils.provideFragmentRepository, and its result is returned, so view models obtained
     * through the default path go through that helper.
     */
    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        switch (this.classId) {
            case 0:
                return AppUtils.provideFragmentRepository(this, super.getDefaultViewModelProviderFactory());
            case 1:
                return AppUtils.provideFragmentRepository(this, super.getDefaultViewModelProviderFactory());
            case 2:
                return AppUtils.provideFragmentRepository(this, super.getDefaultViewModelProviderFactory());
            case 3:
                return AppUtils.provideFragmentRepository(this, super.getDefaultViewModelProviderFactory());
            case 4:
                return AppUtils.provideFragmentRepository(this, super.getDefaultViewModelProviderFactory());
            default:
                return AppUtils.provideFragmentRepository(this, super.getDefaultViewModelProviderFactory());
        }
    }

    /**
     * Each branch casts generatedComponent() to its component type and then to FragmentComponent
     * to reach appComponent, casts this to the concrete fragment class, and assigns each field
     * from a provider's get(). A classId that does not match the actual subclass fails with
     * ClassCastException at the cast of this or of the component. onAttach calls this after the
     * inject method, so the component is requested only once the context wrapper exists.
     */
    public final void injectFragmentMembers() {
        switch (this.classId) {
            case 0:
                if (!this.membersInjected) {
                    this.membersInjected = true;
                    // Here the component is cast to AppEventQueue before the FragmentComponent
                    // cast; only its appComponent field is used.
                    AppEventQueue appEventQueue = (AppEventQueue) generatedComponent();
                    VaultsSettingsFragment vaultsSettingsFragment = (VaultsSettingsFragment) this;
                    AppComponentImpl appComponentImpl = ((FragmentComponent) appEventQueue).appComponent;
                    vaultsSettingsFragment.settings = (AppSettings) appComponentImpl.settingsProvider.get();
                    vaultsSettingsFragment.store = (BillingSource) appComponentImpl.billingSourceProvider.get();
                    return;
                }
                return;
            case 1:
                if (!this.membersInjected) {
                    this.membersInjected = true;
                    SyncSetupComponent syncSetupComponent = (SyncSetupComponent) generatedComponent();
                    SyncSetupFragment syncSetupFragment = (SyncSetupFragment) this;
                    AppComponentImpl appComponentImpl2 = ((FragmentComponent) syncSetupComponent).appComponent;
                    syncSetupFragment.analytics = (EventDispatcher) appComponentImpl2.analyticsProvider.get();
                    syncSetupFragment.settings = (AppSettings) appComponentImpl2.settingsProvider.get();
                    syncSetupFragment.driveAccountManager = (DriveAccountManager) appComponentImpl2.driveAccountManagerProvider.get();
                    syncSetupFragment.syncAdapter = (SyncAdapter) appComponentImpl2.syncAdapterProvider.get();
                    return;
                }
                return;
            case 2:
                if (!this.membersInjected) {
                    this.membersInjected = true;
                    AlbumViewerComponent albumViewerComponent = (AlbumViewerComponent) generatedComponent();
                    AlbumViewerFragment albumViewerFragment = (AlbumViewerFragment) this;
                    AppComponentImpl appComponentImpl3 = ((FragmentComponent) albumViewerComponent).appComponent;
                    albumViewerFragment.eventDispatcher = (EventDispatcher) appComponentImpl3.eventDispatcherProvider.get();
                    // The settings provider fills the field named vaultLocation; the default
                    // branch does the same for the media pager.
                    albumViewerFragment.vaultLocation = (AppSettings) appComponentImpl3.settingsProvider.get();
                    return;
                }
                return;
            case 3:
                if (!this.membersInjected) {
                    this.membersInjected = true;
                    AlbumsComponent albumsComponent = (AlbumsComponent) generatedComponent();
                    AlbumsFragment albumsFragment = (AlbumsFragment) this;
                    AppComponentImpl appComponentImpl4 = ((FragmentComponent) albumsComponent).appComponent;
                    albumsFragment.eventDispatcher = (EventDispatcher) appComponentImpl4.eventDispatcherProvider.get();
                    albumsFragment.settings = (AppSettings) appComponentImpl4.settingsProvider.get();
                    albumsFragment.cleanerSettings = (CleanerSettings) appComponentImpl4.cleanerSettingsProvider.get();
                    return;
                }
                return;
            case 4:
                if (!this.membersInjected) {
                    this.membersInjected = true;
                    TrashComponent trashComponent = (TrashComponent) generatedComponent();
                    TrashFragment trashFragment = (TrashFragment) this;
                    AppComponentImpl appComponentImpl5 = ((FragmentComponent) trashComponent).appComponent;
                    trashFragment.settings = (AppSettings) appComponentImpl5.settingsProvider.get();
                    trashFragment.store = (BillingSource) appComponentImpl5.billingSourceProvider.get();
                    return;
                }
                return;
            default:
                if (!this.membersInjected) {
                    this.membersInjected = true;
                    MediaPagerComponent mediaPagerComponent = (MediaPagerComponent) generatedComponent();
                    MediaPagerComposeFragment mediaPagerComposeFragment = (MediaPagerComposeFragment) this;
                    AppComponentImpl appComponentImpl6 = ((FragmentComponent) mediaPagerComponent).appComponent;
                    mediaPagerComposeFragment.eventDispatcher = (EventDispatcher) appComponentImpl6.eventDispatcherProvider.get();
                    mediaPagerComposeFragment.vaultLocation = (AppSettings) appComponentImpl6.settingsProvider.get();
                    mediaPagerComposeFragment.premiumStore = (PremiumStore) appComponentImpl6.premiumStoreProvider.get();
                    return;
                }
                return;
        }
    }

    /**
     * Returns null unless the framework context exists or hasContextAccess is true; otherwise it
     * makes sure the wrapper exists and returns it, never the raw host context. Example: before
     * attach, super.getContext() is null and hasContextAccess is false, so null comes back; once
     * attached, the wrapper built from the host context is returned.
     */
    @Override // androidx.fragment.app.Fragment
    public final Context getContext() {
        switch (this.classId) {
            case 0:
                ContextWrapper hiltContextWrapper = null;
                if (super.getContext() != null || this.hasContextAccess) {
                    // Calling inject here covers a getContext call made before onAttach reaches
                    // its own inject step; hasContextAccess is only ever set alongside the
                    // wrapper, so the wrapper is built here only when super.getContext() is
                    // non-null.
                    injectVaultsSettings();
                    hiltContextWrapper = this.contextWrapper;
                }
                return hiltContextWrapper;
            case 1:
                ContextWrapper hiltContextWrapper2 = null;
                if (super.getContext() != null || this.hasContextAccess) {
                    injectSyncSetup();
                    hiltContextWrapper2 = this.contextWrapper;
                }
                return hiltContextWrapper2;
            case 2:
                ContextWrapper hiltContextWrapper3 = null;
                if (super.getContext() != null || this.hasContextAccess) {
                    injectAlbumViewer();
                    hiltContextWrapper3 = this.contextWrapper;
                }
                return hiltContextWrapper3;
            case 3:
                ContextWrapper hiltContextWrapper4 = null;
                if (super.getContext() != null || this.hasContextAccess) {
                    injectAlbums();
                    hiltContextWrapper4 = this.contextWrapper;
                }
                return hiltContextWrapper4;
            case 4:
                ContextWrapper hiltContextWrapper5 = null;
                if (super.getContext() != null || this.hasContextAccess) {
                    injectTrash();
                    hiltContextWrapper5 = this.contextWrapper;
                }
                return hiltContextWrapper5;
            default:
                ContextWrapper hiltContextWrapper6 = null;
                if (super.getContext() != null || this.hasContextAccess) {
                    injectMediaPager();
                    hiltContextWrapper6 = this.contextWrapper;
                }
                return hiltContextWrapper6;
        }
    }

    /**
     * Every branch clones the framework inflater with a wrapper built from that inflater and this
     * fragment, so views inflated for this fragment see a wrapped context; a new wrapper is made
     * on each call, and the cached contextWrapper is not used.
     */
    @Override // androidx.fragment.app.Fragment
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        switch (this.classId) {
            case 0:
                LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
                return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
            case 1:
                LayoutInflater onGetLayoutInflater2 = super.onGetLayoutInflater(bundle);
                return onGetLayoutInflater2.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater2, this));
            case 2:
                LayoutInflater onGetLayoutInflater3 = super.onGetLayoutInflater(bundle);
                return onGetLayoutInflater3.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater3, this));
            case 3:
                LayoutInflater onGetLayoutInflater4 = super.onGetLayoutInflater(bundle);
                return onGetLayoutInflater4.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater4, this));
            case 4:
                LayoutInflater onGetLayoutInflater5 = super.onGetLayoutInflater(bundle);
                return onGetLayoutInflater5.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater5, this));
            default:
                LayoutInflater onGetLayoutInflater6 = super.onGetLayoutInflater(bundle);
                return onGetLayoutInflater6.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater6, this));
        }
    }

    /**
     * Unlike the Context overload, this one first checks that an existing wrapper belongs to the
     * same activity. On first attach the wrapper is null and the check passes; attaching later to
     * a different activity makes Preconditions.checkState throw IllegalStateException with the
     * given message.
     */
    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Activity activity) {
        switch (this.classId) {
            case 0:
                super.onAttach(activity);
                ContextWrapper hiltContextWrapper = this.contextWrapper;
                // Example: attached to activity A, detached, then attached to activity B; the
                // wrapper still leads back to A, A differs from B, and the check fails rather than
                // keeping a wrapper tied to A.
                Preconditions.checkState(hiltContextWrapper == null || FragmentComponentManager.findActivity(hiltContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                injectVaultsSettings();
                // Injecting during attach means the fragment's fields are set before onCreate and
                // the later lifecycle callbacks that read them.
                injectFragmentMembers();
                return;
            case 1:
                super.onAttach(activity);
                ContextWrapper hiltContextWrapper2 = this.contextWrapper;
                Preconditions.checkState(hiltContextWrapper2 == null || FragmentComponentManager.findActivity(hiltContextWrapper2) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                injectSyncSetup();
                injectFragmentMembers();
                return;
            case 2:
                super.onAttach(activity);
                ContextWrapper hiltContextWrapper3 = this.contextWrapper;
                Preconditions.checkState(hiltContextWrapper3 == null || FragmentComponentManager.findActivity(hiltContextWrapper3) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                injectAlbumViewer();
                injectFragmentMembers();
                return;
            case 3:
                super.onAttach(activity);
                ContextWrapper hiltContextWrapper4 = this.contextWrapper;
                Preconditions.checkState(hiltContextWrapper4 == null || FragmentComponentManager.findActivity(hiltContextWrapper4) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                injectAlbums();
                injectFragmentMembers();
                return;
            case 4:
                super.onAttach(activity);
                ContextWrapper hiltContextWrapper5 = this.contextWrapper;
                Preconditions.checkState(hiltContextWrapper5 == null || FragmentComponentManager.findActivity(hiltContextWrapper5) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                injectTrash();
                injectFragmentMembers();
                return;
            default:
                super.onAttach(activity);
                ContextWrapper hiltContextWrapper6 = this.contextWrapper;
                Preconditions.checkState(hiltContextWrapper6 == null || FragmentComponentManager.findActivity(hiltContextWrapper6) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
                injectMediaPager();
                injectFragmentMembers();
                return;
        }
    }

    /**
     * Follows the same sequence as the Activity overload, without the activity check. If
     * super.onAttach(context) also dispatches to the Activity overload, that nested call does the
     * work first, and the calls here then return at once through the null and flag checks.
     */
    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Context context) {
        switch (this.classId) {
            case 0:
                super.onAttach(context);
                injectVaultsSettings();
                injectFragmentMembers();
                return;
            case 1:
                super.onAttach(context);
                injectSyncSetup();
                injectFragmentMembers();
                return;
            case 2:
                super.onAttach(context);
                injectAlbumViewer();
                injectFragmentMembers();
                return;
            case 3:
                super.onAttach(context);
                injectAlbums();
                injectFragmentMembers();
                return;
            case 4:
                super.onAttach(context);
                injectTrash();
                injectFragmentMembers();
                return;
            default:
                super.onAttach(context);
                injectMediaPager();
                injectFragmentMembers();
                return;
        }
    }

    /**
     * The body matches the inline branches of generatedComponent and shares componentManager and
     * componentLock with them, so case 3 and the other branches never end up with two managers.
     */
    private Object lazyGeneratedComponent() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    /**
     * Used by case 4 only; it relies on the same shared field and lock as lazyGeneratedComponent.
     */
    private Object lazyGeneratedComponentAlt() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    /**
     * All six inject methods behave the same: the wrapper and hasContextAccess are fixed from
     * super.getContext() on the first call, and later calls change nothing even if super.getContext() has changed
     * since.
     */
    public void injectVaultsSettings() {
        // This null check is what makes repeated calls from getContext and both onAttach overloads
        // cost nothing after the first.
        if (this.contextWrapper == null) {
            // The wrapper pairs the framework context with this fragment, and it is the object
            // that getContext hands out.
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasContextAccess = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Identical to injectVaultsSettings. Which of the six runs depends only on classId, and all of
     * them write the same two fields, so the result does not depend on which one is called.
     */
    public void injectAlbums() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasContextAccess = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Same body as the other inject methods; only the classId 1 branches call it.
     */
    public void injectSyncSetup() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasContextAccess = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Same body as the other inject methods; only the default branches call it.
     */
    public void injectMediaPager() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasContextAccess = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Same body as the other inject methods; only the classId 4 branches call it.
     */
    public void injectTrash() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasContextAccess = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Same body as the other inject methods; only the classId 2 branches call it.
     */
    public void injectAlbumViewer() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasContextAccess = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
