package I4;

import androidx.lifecycle.SavedStateHandle;

import com.brivinor.lightspeed.ActivityComponentImpl;
import com.brivinor.lightspeed.AppComponentImpl;
import com.brivinor.lightspeed.SwitchingProviders;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

/**
 * Kind 22 builds the view model component of a view model; each build gives a new component.
 */
public final class c_2 implements ViewModelComponentBuilder {
	public final int kind;
	public final AppComponentImpl appComponent;
	public final ActivityComponentImpl activityComponent;
	public SavedStateHandle savedStateHandle;
	public ViewModelLifecycle viewModelLifecycle;

	public c_2(int kind, AppComponentImpl appComponent, ActivityComponentImpl activityComponent) {
		this.kind = kind;
		this.appComponent = appComponent;
		this.activityComponent = activityComponent;
	}

	@Override
	public final ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
		this.savedStateHandle = handle;
		return this;
	}

	@Override
	public final ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
		this.viewModelLifecycle = lifecycle;
		return this;
	}

	@Override
	public final ViewModelComponent build() {
		return new SwitchingProviders(appComponent, activityComponent);
	}
}
