/*
 * Four kinds of parameter: instance, context, extension receiver and plain value.
 */
package kotlin.reflect.model;

public enum ParameterKind {
	INSTANCE,
	CONTEXT,
	EXTENSION_RECEIVER,
	VALUE
}
