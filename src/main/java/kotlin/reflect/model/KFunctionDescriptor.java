/*
 * Combines KFunctionRef with BinaryFunction and declares no members of its own.
 */
package kotlin.reflect.model;

import functions.BinaryFunction;

public interface KFunctionDescriptor extends KFunctionRef, BinaryFunction
{
}
