/*
 * Annotation argument holding a Class literal together with the AnnotationContext given at
 * construction.
 */
package app.reflect.annotations;

import kc.AnnotationContext;
import app.reflect.structure.AnnotationArgument;

public final class ClassValue extends AnnotationValueBase implements AnnotationArgument {
    public final Class clazz;

    public ClassValue(AnnotationContext context, Class cls) {
        super(context);
        this.clazz = cls;
    }
}
