/*
 * Base for activities bound to a view model, providing the model's log tag, a shared options menu
 * and Up navigation. Each launch through startActivityAsChildOf records the caller chain in an
 * intent extra, which getParentActivityIntent reads to send Up to the actual caller instead of the
 * manifest parent. Before Lollipop, onEnterAnimationComplete is called from a timer after creation
 * so subclasses can rely on it.
 */
package se.teldetro.icoordinator.android.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.util.context.ActivityAbout;
import se.teldetro.icoordinator.android.viewmodel.BaseModel;

public abstract class BaseActivity<ViewModel extends BaseModel> extends Activity {

    /**
     * Intent extra key for the list of ancestor activity class names, nearest first.
     */
    private static final String EXTRA_PARENTS = "se.teldetro.icoordinator.android.activity.parents";

    public static void startActivityAsChildOf(final Intent child, final Activity parent) {
        ArrayList<String> parents = (ArrayList<String>) parent.getIntent().getSerializableExtra(EXTRA_PARENTS);
        // Copies the list so the parent's own intent extra is not changed when the new name is
        // prepended.
        parents = parents == null ? new ArrayList<String>() : new ArrayList<String>(parents);

        // Nearest parent goes first: if parent B was itself started from A, the child gets [B, A].
        parents.add(0, parent.getClass().getName());
        child.putExtra(EXTRA_PARENTS, parents);

        parent.startActivity(child);
    }

    protected abstract ViewModel model();

    public final String tag() {
        return model().tag();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The platform calls onEnterAnimationComplete only from Lollipop on, so older releases get
        // the emulated call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            emulateOnEnterAnimationComplete();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void emulateOnEnterAnimationComplete() {
        // The Handler binds to the creating thread's looper, so the hook runs on the UI thread
        // after 800 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onEnterAnimationComplete();
            }
        }, 800);
    }

    public void onEnterAnimationComplete() {
        // Subclasses override this to act once the enter animation has finished.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_about:
                result = onMenuOptionAbout();
                break;

            // Home and the close action both navigate up; when no parent is known, the activity
            // just finishes.
            case android.R.id.home:
            case R.id.action_close:
                Intent parent = getParentActivityIntent();
                if (parent != null) {
                    // SINGLE_TOP lets an existing parent instance be reused rather than recreated.
                    parent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // If the parent belongs to another task, the parent's stack is rebuilt there.
                    // Otherwise this task goes back to the existing parent.
                    if (shouldUpRecreateTask(parent)) {
                        TaskStackBuilder.create(this)
                                .addNextIntentWithParentStack(parent)
                                .startActivities();
                    } else {
                        navigateUpTo(parent);
                    }
                }

                finish();

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public Intent getParentActivityIntent() {
        // Takes the first recorded ancestor as parent and passes it the rest: [B, A] yields an
        // intent for B carrying [A]; a missing or empty list falls back to the manifest parent.
        final ArrayList<String> parents = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_PARENTS);

        return parents == null || parents.isEmpty() ? super.getParentActivityIntent() :
                new Intent()
                        .setClassName(this, parents.get(0))
                        .putExtra(EXTRA_PARENTS, new ArrayList<String>(parents.subList(1, parents.size())));
    }

    private boolean onMenuOptionAbout() {
        ActivityAbout.startActivity(this);
        return true;
    }

}
