/*
 * Singleton that holds a mutable static ConverterBase, which stays null until some code assigns
 * it.
 */
package app.reflect.annotations;

import app.multi.ConverterBase;

public final class DefaultConverterHolder {
    public static final DefaultConverterHolder INSTANCE = new DefaultConverterHolder();
    public static ConverterBase converter;
}
