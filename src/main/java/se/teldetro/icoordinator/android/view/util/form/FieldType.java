package se.teldetro.icoordinator.android.view.util.form;

import java.util.regex.Pattern;

import se.teldetro.icoordinator.android.R;

/**
 * Common predefined field types with validation data.
 */
public enum FieldType {

    /**
     * A regular text field that does not apply any restrictions on the characters that are accepted.
     */
    REGULAR(null, 0),

    /**
     * A field that is used to enter an email address.
     */
    EMAIL(Pattern.compile(".+@.+"), R.string.text_field_email_bad),

    /**
     * A field that is used to enter the name of an arbitrary entity.
     */
    ENTITY_NAME(Pattern.compile("[^\\x00-\\x1F!\"'\\(\\)*,/:;<>\\?\\[\\\\\\]\\{\\|\\}\\x7F]+"), R.string.text_field_entity_name_bad),

    /**
     * A field used to enter passwords.
     */
    PASSWORD(null, 0),
    ;

    /**
     * A null pattern accepts every input, as REGULAR and PASSWORD use; their description ID of 0
     * is never read by FieldValidator, since matching cannot fail for them.
     */
    private final Pattern pattern;
    private final int descriptionId;

    FieldType(Pattern pattern, int descriptionId) {
        this.pattern = pattern;
        this.descriptionId = descriptionId;
    }

    /**
     * Returns whether or not the provided character sequence matches the field pattern, if any, of this field type.
     *
     * @param sequence character sequence to validate
     * @return whether or not the provided character sequence matches the field pattern, if any, of this field type
     */
    public boolean matches(CharSequence sequence) {
        // Uses matches(), so the whole sequence must fit the pattern, not just a part of it; for
        // EMAIL, "a@b" passes but "@b" fails.
        return pattern == null || pattern.matcher(sequence).matches();
    }

    /**
     * Returns the resource ID of the description of this field type.
     * The description denotes the field's requirements and is shown to the user as an error message.
     *
     * @return the resource ID of the description of this field type
     */
    public int description() {
        return descriptionId;
    }
}
