package se.teldetro.icoordinator.android.view.secure.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.secure.SecureActivity;
import se.teldetro.icoordinator.android.view.secure.application.drive.ActivityDrive;
import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;

/**
 * Lists the applications of the active workspace. The drive is the only one, so its row opens
 * the drive and closes this screen.
 */
public class ActivityApplicationSelect extends SecureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_application_select);

        findViewById(R.id.listaction_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An open drive further down the task is brought back rather than stacked again.
                startActivity(new Intent(ActivityApplicationSelect.this, ActivityDrive.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }
        });
    }

    @Override
    protected SecureModel model() {
        return new SecureModel(this) {
            @Override
            public String tag() {
                return "application_select";
            }
        };
    }
}
