/*
 * Interface exposing one accessor that returns the implementer's KFunctionBase.
 */
package kotlin.reflect.model;

public interface KDeclarationHolder
{
	KFunctionBase getBaseDescriptor();
}
