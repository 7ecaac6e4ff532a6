/*
 * Joins KDeclarationHolder and KFunctionInfo, the same shape as KFunctionRef, with no extra
 * members.
 */
package kotlin.reflect.model;

public interface KMutableFunction extends KDeclarationHolder, KFunctionInfo
{
}
