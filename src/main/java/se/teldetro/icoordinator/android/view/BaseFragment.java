/*
 * Base for fragments bound to a view model, exposing the model's log tag through a final tag().
 */
package se.teldetro.icoordinator.android.view;

import android.app.Fragment;

import se.teldetro.icoordinator.android.viewmodel.BaseModel;

public abstract class BaseFragment<ViewModel extends BaseModel> extends Fragment {

    protected abstract ViewModel model();

    public final String tag() {
        return model().tag();
    }

}
