/*
 * Combines three parent interfaces and adds type parameters, a lateinit flag, a JVM name, a
 * signature and an isSameAs comparison. It redeclares hashCode.
 */
package kotlin.reflect.model;

import java.util.List;

public interface KPropertyLike extends CameraPermissionRequest, HideState, BaseFragment
{
	List getTypeParameters();

	@Override
	int hashCode();

	boolean isLateinit();

	String getJvmName();

	String getSignature();

	boolean isSameAs(Object instance);
}
