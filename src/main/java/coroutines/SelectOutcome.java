/*
 * Possible results of trying to register or complete a select clause.
 */
package coroutines;

public enum SelectOutcome {
    SUCCESSFUL,
    REREGISTER,
    CANCELLED,
    ALREADY_SELECTED
}
