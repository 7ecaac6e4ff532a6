/*
 * Annotation argument whose value is itself a nested annotation, stored with the AnnotationContext
 * passed to the shared base.
 */
package app.reflect.annotations;

import kc.AnnotationContext;
import app.reflect.structure.AnnotationArgument;
import java.lang.annotation.Annotation;

public final class AnnotationAnnotationValue extends AnnotationValueBase implements AnnotationArgument {
    public final Annotation annotation;

    public AnnotationAnnotationValue(AnnotationContext context, Annotation annotation) {
        super(context);
        this.annotation = annotation;
    }
}
