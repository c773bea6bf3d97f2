/*
 * Launch screen that creates its ModelMain and, once the enter animation completes, either asks
 * the user to accept the EULA or goes straight to routing. Routing asks the model asynchronously
 * for the next view, maps it to an activity class, and starts that activity on a fresh task stack
 * before finishing itself. Failures of that request fall back to the welcome screen; unexpected
 * ones also show an error dialog and reset the model.
 */
package se.teldetro.icoordinator.android.view;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.security.ActivityWelcome;
import se.teldetro.icoordinator.android.view.secure.application.drive.ActivityDrive;
import se.teldetro.icoordinator.android.view.secure.interchange.ActivityPortalCreate;
import se.teldetro.icoordinator.android.view.secure.interchange.ActivityPortalSelect;
import se.teldetro.icoordinator.android.view.secure.interchange.ActivityWorkspaceCreate;
import se.teldetro.icoordinator.android.view.secure.interchange.ActivityWorkspaceSelect;
import se.teldetro.icoordinator.android.view.util.context.ActivityEula;
import se.teldetro.icoordinator.android.view.util.dialog.DialogConfirm;
import se.teldetro.icoordinator.android.view.util.dialog.DialogInfo;
import se.teldetro.icoordinator.android.viewmodel.ModelMain;
import se.teldetro.icoordinator.android.viewmodel.ModelMain.NextView;
import se.teldetro.icoordinator.core.transport.auth.AuthenticationException;
import se.teldetro.icoordinator.core.transport.http.HttpRequestException;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

public class ActivityMain
        extends BaseActivity<ModelMain> {

    /**
     * Set in onCreate and read through model(); it is null before then.
     */
    ModelMain model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_main);

        model = new ModelMain(this);
    }

    /**
     * Runs after onCreate; on releases before Lollipop BaseActivity calls it from a delayed
     * handler, so the model is already set here.
     */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        if (model().isFirstUsage()) {
            showEulaDialog();
        } else {
            redirectToNextView();
        }
    }

    /**
     * Confirming proceeds to routing; dismissing opens the agreement screen instead and does not
     * route from here.
     */
    private void showEulaDialog() {
        new DialogConfirm(this)
                .title(R.string.app_name)
                .message(R.string.text_eula_accepted_if_using_application)
                .dismissButtonLabel(R.string.action_read_agreement)
                .callback(new DialogConfirm.Callback() {
                    @Override
                    public void onConfirm() {
                        redirectToNextView();
                    }

                    @Override
                    public void onDismiss() {
                        ActivityEula.startActivity(ActivityMain.this);
                    }
                })
                .show();
    }

    /**
     * Resolves the model's next-view promise: the success callback starts the matching screen, the
     * failure callback sorts the error into network, expected and unexpected cases.
     */
    final void redirectToNextView() {
        model().nextView()
                .then(new Promise.F<NextView>() {
                    @Override
                    public void call(NextView nextView) {
                        // Defaults to the welcome screen so a next view with no case below still
                        // leads somewhere after the warning is logged.
                        Class<? extends Activity> activity = ActivityWelcome.class;

                        switch (nextView) {
                            case APPLICATION_DRIVE:
                                activity = ActivityDrive.class;
                                break;
                            case CREATE_PORTAL:
                                activity = ActivityPortalCreate.class;
                                break;
                            case CREATE_WORKSPACE:
                                activity = ActivityWorkspaceCreate.class;
                                break;
                            case SELECT_PORTAL:
                                activity = ActivityPortalSelect.class;
                                break;
                            case SELECT_WORKSPACE:
                                activity = ActivityWorkspaceSelect.class;
                                break;
                            default:
                                Log.w(model.tag(), "Unexpected next view: " + nextView);
                                break;
                        }

                        startActivityFromClass(activity);
                    }
                }, new Promise.R() {
                    @Override
                    public void call(Throwable reason) {
                        // A request failure caused by an IOException is treated as a network
                        // problem: logged as a warning, then the welcome screen.
                        if (reason instanceof HttpRequestException && reason.getCause() instanceof IOException) {
                            Log.w(model.tag(), "Network error.", reason);

                            startActivityFromClass(ActivityWelcome.class);
                        } else if (reason instanceof PromiseUtils.NoMatchException || reason instanceof AuthenticationException) {
                            startActivityFromClass(ActivityWelcome.class);
                        } else {
                            Log.e(model.tag(), "Unexpected exception.", reason);

                            // Any other failure shows an error dialog; the welcome screen starts
                            // only when the dialog is closed.
                            new DialogInfo(ActivityMain.this)
                                    .message(R.string.text_application_failure)
                                    .callback(new DialogInfo.Callback() {
                                        @Override
                                        public void onClose() {
                                            startActivityFromClass(ActivityWelcome.class);
                                        }
                                    })
                                    .show();

                            // The reset runs right after the dialog is shown, not after it closes;
                            // an IOException from it is only logged.
                            try {
                                model.reset();
                            } catch (IOException ioException) {
                                Log.e(model.tag(), "Failed to reset model context.", ioException);
                            }
                        }
                    }

                });
    }

    /**
     * Starts the target together with its declared parent stack, then finishes this activity so
     * Back does not return to the launch screen.
     */
    final void startActivityFromClass(Class<? extends Activity> clazz) {
        TaskStackBuilder.create(ActivityMain.this)
                .addNextIntentWithParentStack(new Intent(ActivityMain.this, clazz))
                .startActivities();
        finish();
    }

    @Override
    public ModelMain model() {
        return model;
    }

}
