/*
 * Shared sentinel markers for select registration state and results, created once as static
 * constants so every user sees the same instances.
 */
package coroutines;

import symbols.Marker;

public abstract class SelectSymbols {
    public static final Marker STATE_REG = new Marker("STATE_REG", 6);
    public static final Marker STATE_COMPLETED = new Marker("STATE_COMPLETED", 6);
    public static final Marker STATE_CANCELLED = new Marker("STATE_CANCELLED", 6);
    public static final Marker NO_RESULT = new Marker("NO_RESULT", 6);
    public static final Marker PARAM_CLAUSE_0 = new Marker("PARAM_CLAUSE_0", 6);
}
