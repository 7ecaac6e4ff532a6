/*
 * Outcome of a delete: one success value, five failure causes and a missing source.
 */
package app.media3;

public enum DeleteResult {
    SUCCESS,
    FAILED_ON_CONTENTPROVIDER,
    FAILED_ON_MOVE,
    FAILED_OUT_OF_SPACE,
    FAILED_ON_TAGGING,
    FAILED_ON_SECURITY_EXCEPTION,
    SOURCE_MISSING
}
