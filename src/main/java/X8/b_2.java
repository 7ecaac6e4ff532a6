package X8;

/**
 * View model module of the app component; it carries no state, the view model bindings are built
 * by the component's view model providers.
 */
public final class b_2 {
	public b_2() {}
}
