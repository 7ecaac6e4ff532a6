/*
 * Exposes a Class as a ClassTypeSource. The class itself is returned as its Type, and every
 * instance reports an empty annotation collection without reading the class.
 */
package app.reflect.annotations;

import app.reflect.structure.ClassTypeSource;
import collections.view.EmptyAnnotations;
import java.lang.reflect.Type;
import java.util.Collection;

public final class ClassTypeWrapper extends FeatureFlags implements ClassTypeSource {
    public final Class clazz;

    public ClassTypeWrapper(Class cls) {
        this.clazz = cls;
    }

    @Override
    public final Collection getAnnotations() {
        return EmptyAnnotations.INSTANCE;
    }

    @Override
    public final Type getType() {
        return this.clazz;
    }
}
