/*
 * A callable member that also exposes a KMutableFunction descriptor.
 */
package kotlin.reflect.model;

public interface KFunctionBase extends CallableMember
{
	KMutableFunction getFunctionDescriptor();
}
