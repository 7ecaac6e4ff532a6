/*
 * Three settings, STRICT, LOG and QUIET, that a ValidationFailure carries in its mode field.
 */
package validation;

public enum ValidationMode {
    STRICT,
    LOG,
    QUIET
}
