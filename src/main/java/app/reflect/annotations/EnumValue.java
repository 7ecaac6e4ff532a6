/*
 * Annotation argument holding an enum constant, with the AnnotationContext passed to the shared
 * base.
 */
package app.reflect.annotations;

import kc.AnnotationContext;
import app.reflect.structure.AnnotationArgument;

public final class EnumValue extends AnnotationValueBase implements AnnotationArgument {
    public final Enum enumValue;

    public EnumValue(AnnotationContext context, Enum enumValue) {
        super(context);
        this.enumValue = enumValue;
    }
}
