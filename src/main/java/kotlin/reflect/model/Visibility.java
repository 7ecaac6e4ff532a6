/*
 * The four declaration visibilities: public, protected, internal and private.
 */
package kotlin.reflect.model;

public enum Visibility {
	PUBLIC,
	PROTECTED,
	INTERNAL,
	PRIVATE
}
