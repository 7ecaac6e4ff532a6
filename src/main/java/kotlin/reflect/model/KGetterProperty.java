/*
 * KFunctionBase whose get takes no arguments and whose descriptor is narrowed to KGetterFunction.
 */
package kotlin.reflect.model;

import functions.ActionCallback;

public interface KGetterProperty extends KFunctionBase, ActionCallback
{
	KGetterFunction getFunctionDescriptor();

	Object get();
}
