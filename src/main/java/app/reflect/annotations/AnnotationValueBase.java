/*
 * Common base for annotation argument values, holding the AnnotationContext that each subclass
 * passes in.
 */
package app.reflect.annotations;

import kc.AnnotationContext;
import app.reflect.structure.AnnotationArgument;

public abstract class AnnotationValueBase implements AnnotationArgument {
    public final AnnotationContext source;

    public AnnotationValueBase(AnnotationContext source) {
        this.source = source;
    }
}
