/*
 * A KFunctionBase that is a BinaryFunction, narrowing getFunctionDescriptor's return type to
 * KSetterFunctionNamed.
 */
package kotlin.reflect.model;

import functions.BinaryFunction;

public interface KGetterDescriptor extends KFunctionBase, BinaryFunction
{
	KSetterFunctionNamed getFunctionDescriptor();
}
