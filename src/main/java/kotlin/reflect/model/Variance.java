/*
 * The three variance kinds a type argument can have: invariant, in or out.
 */
package kotlin.reflect.model;

public enum Variance {
	INVARIANT,
	IN,
	OUT
}
