/*
 * Base for activities that ask their security model to clear any active session each time they
 * resume; an I/O failure is only logged, and the activity carries on.
 */
package se.teldetro.icoordinator.android.view.security;

import android.util.Log;

import java.io.IOException;

import se.teldetro.icoordinator.android.view.BaseActivity;
import se.teldetro.icoordinator.android.viewmodel.security.SecurityModel;

public abstract class SecurityActivity extends BaseActivity {

  @Override
  protected void onResume() {
    super.onResume();

    try {
      model().removeAnyActiveSession();

    } catch (IOException e) {
      Log.e(tag(), "Failed to remove any active session data.", e);
    }
  }

  @Override
  protected abstract SecurityModel model();
}
