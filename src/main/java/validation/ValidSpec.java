/*
 * Singleton PasswordVerifiedListener that adds no members of its own.
 */
package validation;

public final class ValidSpec implements PasswordVerifiedListener {

    public static final ValidSpec INSTANCE = new ValidSpec();
}
