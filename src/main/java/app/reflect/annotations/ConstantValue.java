/*
 * Annotation argument holding a plain constant value as an Object, together with its
 * AnnotationContext.
 */
package app.reflect.annotations;

import kc.AnnotationContext;
import app.reflect.structure.AnnotationArgument;

public final class ConstantValue extends AnnotationValueBase implements AnnotationArgument {
    public final Object value;

    public ConstantValue(AnnotationContext context, Object obj) {
        super(context);
        this.value = obj;
    }
}
