/*
 * Shared singleton TriFunction that ignores all three arguments and returns null, a ready no-op.
 */
package coroutines;

import functions.TriFunction;

public final class NullTriFunction implements TriFunction {
    public static final NullTriFunction INSTANCE = new NullTriFunction();

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        return null;
    }
}
