/*
 * Shows a static sign-up information screen from its layout; the OK action handler simply finishes
 * it, returning to the activity below.
 */
package se.teldetro.icoordinator.android.view.external;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import se.teldetro.icoordinator.android.R;

public class ActivitySignUpInformation extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_external_signupinformation);
    }

    public void onActionOK(View view) {
        finish();
    }
}
