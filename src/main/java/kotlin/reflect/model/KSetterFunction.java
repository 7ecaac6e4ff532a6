/*
 * KMutableFunction that is also a UnaryFunction and declares no members.
 */
package kotlin.reflect.model;

import functions.UnaryFunction;

public interface KSetterFunction extends KMutableFunction, UnaryFunction
{
}
