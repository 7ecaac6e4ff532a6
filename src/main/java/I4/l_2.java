package I4;

/**
 * The view model factory source of an activity component: the keys of the view models that the
 * component builds and the builder of their view model component.
 */
public final class l_2 {
	public final int kind;
	public final Object keySet;
	public final Object componentBuilder;
	public final boolean flag;

	public l_2(int kind, Object keySet, Object componentBuilder, boolean flag) {
		this.kind = kind;
		this.keySet = keySet;
		this.componentBuilder = componentBuilder;
		this.flag = flag;
	}
}
