package androidx.fragment.app;

import com.brivinor.lightspeed.AppComponentImpl;
import com.brivinor.lightspeed.ServiceFactory;

public final class l0_2 {
	private l0_2() {}

	/**
	 * The application-scoped provider of binding id: ServiceFactory builds the instance on the
	 * first get() and every later call returns that same instance.
	 */
	public static eb.c_2 o(AppComponentImpl component, int id) {
		ServiceFactory factory = new ServiceFactory(component, id);
		return eb.a_2.a(factory::get);
	}
}
