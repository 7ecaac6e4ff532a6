/*
 * Interface for a callable declaration. It can be invoked with positional arguments or with a
 * parameter map, and inspected for its name, parameters, return type, type parameters, visibility
 * and modifiers.
 */
package kotlin.reflect.model;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import kotlin.reflect.full.IllegalCallableAccessException;

public interface CallableMember extends HideState
{
	Object call(Object... args);

	Object callBy(Map map) throws CloneNotSupportedException, InstantiationException, InvocationTargetException,
								  IllegalCallableAccessException;

	String getName();

	List getParameters();

	TypeModel getReturnType();

	List getTypeParameters();

	Visibility getVisibility();

	boolean isAbstract();

	boolean isFinal();

	boolean isOpen();

	boolean isSuspend();
}
