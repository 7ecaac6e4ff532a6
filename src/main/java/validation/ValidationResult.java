/*
 * Base type for results that expose a value and chain checks through require.
 */
package validation;

import androidx.window.core.SpecificationComputer$Companion;

import zb.k_2;

public abstract class ValidationResult {

    public static final SpecificationComputer$Companion Companion = new SpecificationComputer$Companion(null);

    public static String createMessage(Object value, String message) {
        // createMessage(5, "too small") returns too small value: 5.
        return message + " value: " + value;
    }

    public abstract ValidationResult require(String message, k_2 predicate);

    public abstract Object getValue();
}
