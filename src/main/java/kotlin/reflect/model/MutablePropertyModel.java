/*
 * Adds setValue(thisRef, value) to the inherited get(thisRef) and narrows getDescriptor to
 * KFunctionDescriptor.
 */
package kotlin.reflect.model;

public interface MutablePropertyModel extends KPropertyAccessor, KPropertyGetter
{
	KFunctionDescriptor getDescriptor();

	void setValue(Object thisRef, Object value);
}
