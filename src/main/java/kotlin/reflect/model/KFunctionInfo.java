/*
 * Callable member that is also a FunctionType, with external, infix, inline, operator and suspend
 * flags.
 */
package kotlin.reflect.model;

import core.FunctionType;

public interface KFunctionInfo extends CallableMember, FunctionType
{
	boolean isExternal();

	boolean isInfix();

	boolean isInline();

	boolean isOperator();

	@Override
	boolean isSuspend();
}
