package se.teldetro.icoordinator.android.view.secure.application;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.secure.SecureActivity;
import se.teldetro.icoordinator.android.viewmodel.secure.application.ApplicationModel;

/* Abstract base class for all activities that
 * require an application context.
 */
public abstract class ApplicationActivity<ViewModel extends ApplicationModel>
    extends SecureActivity<ViewModel>
{

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the application menu is inflated, so SecureActivity's logout case fires only when
        // this menu also declares that item.
        getMenuInflater().inflate(R.menu.application, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId()) {
        case R.id.action_select_application:
            result = onMenuOptionSelectApplication();
            break;
        default:
            // Items not handled here, such as logout, are passed to SecureActivity.
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    /**
     * Opens the application list. Returning true marks the click as consumed.
     */
    private boolean onMenuOptionSelectApplication() {
        startActivity(new Intent(this, ActivityApplicationSelect.class));
        return true;
    }
}
