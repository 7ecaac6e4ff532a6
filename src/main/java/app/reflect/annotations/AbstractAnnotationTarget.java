/*
 * Abstract base for AnnotationSource implementations; it declares no members of its own.
 */
package app.reflect.annotations;

import app.reflect.structure.AnnotationSource;

public abstract class AbstractAnnotationTarget implements AnnotationSource {
}
