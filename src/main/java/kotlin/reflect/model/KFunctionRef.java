/*
 * Joins KDeclarationHolder and KFunctionInfo and declares no extra members.
 */
package kotlin.reflect.model;

public interface KFunctionRef extends KDeclarationHolder, KFunctionInfo
{
}
