package I1;

import android.content.Context;

/**
 * Application module of the app component: holds the application context that the bindings are
 * built with.
 */
public final class b_2 {
	public final Context context;

	public b_2(Context context) {
		this.context = context;
	}
}
