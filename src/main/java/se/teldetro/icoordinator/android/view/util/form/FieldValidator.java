package se.teldetro.icoordinator.android.view.util.form;

import android.content.Context;
import android.widget.TextView;

import se.teldetro.icoordinator.android.R;

/**
 * Encapsulates requirements of a field to allow a {@link se.teldetro.icoordinator.android.view.util.widget.AirborneEditText} to validate its text value.
 */
public class FieldValidator {
    
    private final Context context;
    private final FieldType fieldType;
    private       boolean allowEmpty;
    private final int     minLength;
    private final int     maxLength;

    /**
     * Copies the builder's values, so changing the builder after build() does not affect this
     * validator.
     */
    FieldValidator(Builder builder) {
        this.context = builder.context;
        this.fieldType = builder.fieldType;
        this.allowEmpty = builder.allowEmpty;
        this.minLength = builder.minLength;
        this.maxLength = builder.maxLength;
    }

    /**
     * Returns whether or not the text value of the provided view is considered valid.
     * If the text value is invalid, an error is set on the view; otherwise any error is cleared.
     *
     * @param view the view whose text to validate
     * @return whether or not the text value of the view is considered valid
     */
    public boolean validate(TextView view) {
        // Checks run on trimmed text, so surrounding whitespace does not count toward length and a
        // field of only spaces counts as empty.
        String text = view.getText().toString().trim();
        // Checks run in this order and only the first failure is shown. With allowEmpty true and
        // minLength 3, empty text still fails, with the too-small message.
        if (!allowEmpty && text.length() == 0)
            view.setError(context.getString(R.string.text_field_empty));
        else if (text.length() < minLength)
            view.setError(context.getString(R.string.text_field_too_short, text.length(), minLength));
        else if (text.length() > maxLength)
            view.setError(context.getString(R.string.text_field_too_long, text.length(), maxLength));
        else if (!fieldType.matches(text))
            view.setError(context.getString(fieldType.description()));
        else {
            // Clearing the error on success removes any popup left from an earlier failed check.
            view.setError(null);
            return true;
        }
        return false;
    }

    /**
     * A builder used to create a new FieldValidator.
     */
    public static class Builder {

        final Context context;
        FieldType fieldType = FieldType.REGULAR;
        boolean   allowEmpty = true;
        int minLength = 0;
        /**
         * Integer.MAX_VALUE leaves the length unbounded, since a String cannot be longer.
         */
        int maxLength = Integer.MAX_VALUE;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets the type of this field, which determines the pattern its content must match.
         * The default type is {@link FieldType#REGULAR}.
         *
         * @param fieldType the field type to use
         * @return this builder
         */
        public Builder fieldType(FieldType fieldType) {
            // Must not be null: validate() calls matches() on it once the length checks pass.
            this.fieldType = fieldType;
            return this;
        }

        /**
         * Sets whether or not to allow the field to be empty.
         * The default value is true.
         *
         * @param allowEmpty whether or not to allow the field to be empty
         * @return this builder
         */
        public Builder allowEmpty(boolean allowEmpty) {
            this.allowEmpty = allowEmpty;
            return this;
        }

        /**
         * Sets the minimum allowed length of content of the field.
         * The default minimum length is 0.
         *
         * @param minLength the minimum allowed field length
         * @return this builder
         */
        public Builder minLength(int minLength) {
            this.minLength = minLength;
            return this;
        }

        /**
         * Sets the maximum allowed length of content of the field.
         * The default maximum length is {@link Integer#MAX_VALUE}.
         *
         * @param maxLength the maximum allowed field length
         * @return this builder
         */
        public Builder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        /**
         * Builds the FieldValidator.
         *
         * @return the built FieldValidator
         */
        public FieldValidator build() {
            return new FieldValidator(this);
        }
    }
}
