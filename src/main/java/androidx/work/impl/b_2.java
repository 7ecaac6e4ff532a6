package androidx.work.impl;

import android.content.Context;

import com.brivinor.lightspeed.AppComponentImpl;

import dagger.hilt.android.internal.managers.ComponentSupplier;

/**
 * Kind 7 supplies the application component of the Application passed as target: the
 * ApplicationComponentManager calls get() once and keeps the result.
 */
public final class b_2 implements ComponentSupplier {
	public final int kind;
	public final Object target;
	public android.app.Dialog q;
	public Object context;
	public Object title;

	public b_2(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * The file information dialog of a pager item: context, item and title; q holds the dialog
	 * while it is shown.
	 */
	public b_2(Object context, Object item, Object title) {
		this.kind = 0;
		this.target = item;
		this.context = context;
		this.title = title;
	}

	@Override
	public final Object get() {
		switch (kind) {
			case 7:
				return new AppComponentImpl(new I1.b_2((Context) target), new X8.b_2());
			default:
				throw new IllegalStateException("kind " + kind);
		}
	}
}
