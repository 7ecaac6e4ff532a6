/*
 * Describes a type by its argument list, its classifier and whether it is nullable.
 */
package kotlin.reflect.model;

import java.util.List;

public interface TypeModel extends HideState
{
	List getArguments();

	BaseFragment getClassifier();

	boolean isNullable();
}
