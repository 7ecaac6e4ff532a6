package eb;

import java.util.Map;

/**
 * The view model keys of an activity component: the class names of the view models that the Hilt
 * view model factory builds.
 */
public final class b_2 extends keys.ViewModelKeys {
	public b_2(Map<String, Boolean> keys) {
		super(keys);
	}
}
