/*
 * Result that carries a value with its message, mode and verifier; require keeps it for as long as
 * each predicate holds.
 */
package validation;

import zb.k_2;

public final class ValidationFailure extends ValidationResult {

    public final Object value;

    public final ValidationMode mode;
    public final PasswordVerifiedListener verifier;

    public final String message;

    public ValidationFailure(Object value, String message, ValidationMode mode, PasswordVerifiedListener verifier) {
        this.value = value;
        this.message = message;
        this.mode = mode;
        this.verifier = verifier;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final ValidationResult require(String predicateDescription, k_2 predicate) {
        Object value = this.value;
        if (((Boolean) predicate.invoke(value)).booleanValue()) {
            return this;
        }
        // A false predicate yields a LoginMode built from the same value, message, verifier and
        // mode, plus the failed predicate's description. The predicate must return a non-null
        // Boolean, or the cast and unboxing throw.
        return new LoginMode(value, this.message, predicateDescription, this.verifier, this.mode);
    }
}
