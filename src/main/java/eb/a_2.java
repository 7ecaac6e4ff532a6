package eb;

import dagger.internal.DoubleCheck;

/**
 * Scoping of providers (Dagger's DoubleCheck).
 */
public final class a_2 {
	private a_2() {}

	/**
	 * The provider that builds its instance on the first get() and returns that same instance on
	 * every later call, also when called from several threads.
	 */
	public static c_2 a(c_2 provider) {
		javax.inject.Provider<Object> scoped = DoubleCheck.provider((javax.inject.Provider<Object>) provider);
		return scoped::get;
	}
}
