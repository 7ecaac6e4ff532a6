/*
 * KMutableFunction that is also a BinaryFunction and declares no members.
 */
package kotlin.reflect.model;

import functions.BinaryFunction;

public interface KSetterFunctionNamed extends KMutableFunction, BinaryFunction
{
}
