package se.teldetro.icoordinator.android.viewmodel;

import android.content.Context;

/**
 * Common base class for all models used by views.
 */
public abstract class BaseModel {

    /**
     * Kept for the model's whole lifetime; subclasses use it to reach app-wide instances.
     */
    private final Context context;

    public BaseModel(Context context) {
        this.context = context;
    }

    /**
     * Returns the unique tag used to identify this model and its view.
     *
     * @return the unique tag used to identify this model and its view
     */
    public abstract String tag();

    /**
     * Returns the context this model was created with.
     *
     * @return the context this model was created with
     */
    public Context context() {
        return context;
    }
}
