/*
 * Reads a value for one given object through get(thisRef), with its descriptor narrowed to
 * KSetterFunction.
 */
package kotlin.reflect.model;

import functions.UnaryFunction;

public interface KPropertyAccessor extends KFunctionBase, UnaryFunction
{
	KSetterFunction getFunctionDescriptor();

	Object get(Object thisRef);
}
