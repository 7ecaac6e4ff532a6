/*
 * A KFunctionBase adding getDescriptor, which returns a KFunctionRef.
 */
package kotlin.reflect.model;

public interface KPropertyGetter extends KFunctionBase
{
	KFunctionRef getDescriptor();
}
