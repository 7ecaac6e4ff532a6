/*
 * Routes ViewModel creation: classes found in customFactories are built by a KeyedViewModelFactory
 * over the Hilt component builder, and all others by the delegate factory. Custom classes need
 * CreationExtras, so the one-argument create rejects them and callers must use the two-argument
 * form.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

import keys.ViewModelKeys;

import shared.Token;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public static final Token CONFIG = new Token(24, false);
    public final ViewModelKeys customFactories;
    public final ViewModelProvider.Factory delegate;
    public final KeyedViewModelFactory extrasDelegate;

    public ViewModelFactory(ViewModelKeys keys, ViewModelProvider.Factory delegateFactory, ViewModelComponentBuilder components) {
        this.customFactories = keys;
        this.delegate = delegateFactory;
        // Built once with code 0 and reused for every custom request.
        this.extrasDelegate = new KeyedViewModelFactory(0, components);
    }

    @Override
    public final ViewModel create(Class cls) {
        if (this.customFactories.containsKey(cls)) {
            throw new UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.");
        }
        return this.delegate.create(cls);
    }

    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        // For example, a class absent from customFactories is passed to the delegate with its
        // extras unchanged.
        return this.customFactories.containsKey(modelClass) ? this.extrasDelegate.create(modelClass, extras) : this.delegate.create(modelClass, extras);
    }
}
