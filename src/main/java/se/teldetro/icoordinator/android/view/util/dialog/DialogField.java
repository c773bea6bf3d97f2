/*
 * Builds a titleless dialog around one editable field: the caller chains setters and then calls
 * show(). Saving first runs the validator, then lets the callback decide whether the dialog
 * closes, while cancel always dismisses it. The validator and callback are read when the button is
 * clicked, so they may be set before or after show().
 */
package se.teldetro.icoordinator.android.view.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.util.form.FieldValidator;
import se.teldetro.icoordinator.android.view.util.widget.AirborneEditText;

/**
 * Titleless dialog with one text field, a save and a cancel button. Setters return this for
 * chaining; finish with show().
 */
public class DialogField {
    /**
     * Called on save with the live field; this class always passes exit as true, and returning
     * false keeps the dialog open.
     */
    public interface Callback {
        /**
         * @return whether the dialog closes
         */
        boolean onSave(EditText field, boolean exit);
    }

    final Dialog dialog;
    private final TextView viewTitle;
    private final AirborneEditText field;
    /**
     * Null means save does no check of its own.
     */
    private FieldValidator validator = null;

    /**
     * Null means save simply closes the dialog.
     */
    Callback callback = null;

    public DialogField(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_util_field);

        viewTitle = (TextView) dialog.findViewById(R.id.text_title);
        // The layout must hold these ids with these view types, or the casts fail.
        field = (AirborneEditText) dialog.findViewById(R.id.edit_name);

        Button actionSave = (Button) dialog.findViewById(R.id.button_save);
        actionSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field does not re-run a validator set after its last edit, so check here.
                if (validator != null && !validator.validate(field)) {
                    // Invalid input keeps the dialog open and the callback is not called.
                    return;
                }
                // The null check short-circuits, so a missing callback never throws and the dialog
                // just closes.
                if (callback == null || callback.onSave(field, true)) {
                    dialog.dismiss();
                }
            }
        });

        dialog.findViewById(R.id.button_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public DialogField title(int id) {
        viewTitle.setText(id);
        // The title view is only made visible here, so without title() it keeps the visibility the
        // layout gives it.
        viewTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogField validator(FieldValidator validator) {
        this.validator = validator;
        // Kept in both places: the field checks while editing, and the save handler checks it
        // again.
        field.setFieldValidator(validator);
        return this;
    }

    public DialogField value(String value) {
        field.setText(value);
        return this;
    }

    /**
     * Call after value(), since the indexes refer to the current text: value("report.pdf") then
     * valueSelection(0, 6) selects "report".
     */
    public DialogField valueSelection(int start, int end) {
        field.setSelection(start, end);
        return this;
    }

    public DialogField callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        dialog.show();
    }
}
