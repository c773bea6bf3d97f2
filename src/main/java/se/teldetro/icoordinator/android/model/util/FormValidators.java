/*
 * Static form-field checks that return nothing on success and throw a checked exception on
 * failure.
 */
package se.teldetro.icoordinator.android.model.util;

public class FormValidators {

    public static void validateEmail(String email)
            throws EmailInvalidException, EmailMissingException {
        if (email == null || email.length() == 0) {
            throw new EmailMissingException();
        }
        // Any non-empty string of at least three characters containing "@" passes: "a@b" is
        // accepted, "ab" and "abc" are rejected.
        if (email.length() < 3 || !email.contains("@")) {
            throw new EmailInvalidException();
        }
    }

    public static void validateField(String field) throws FieldEmptyException {
        if (field == null || field.length() == 0) {
            throw new FieldEmptyException();
        }
    }

    public static void validatePassword(String password) throws PasswordMissingException {
        if (password == null || password.length() == 0) {
            throw new PasswordMissingException();
        }
    }

    public static class FieldEmptyException extends Exception {}

    /**
     * Both missing-value exceptions extend FieldEmptyException, so one catch of that type handles
     * missing email, password or field.
     */
    public static class EmailMissingException extends FieldEmptyException {}

    public static class PasswordMissingException extends FieldEmptyException {}

    public static class EmailInvalidException extends Exception {}
}
