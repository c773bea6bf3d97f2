/*
 * Uses a FragmentManager as a stack of drive fragments in the group_fragment container. The
 * constructor shows the root with no back-stack entry, so the root cannot be popped. push and pop
 * add and revert back-stack entries, and isEmpty is true once only the root remains.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive.util;

import android.app.FragmentManager;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.secure.application.drive.FragmentDriveBase;

public class DriveStack {

    private final FragmentManager fragmentManager;

    public DriveStack(FragmentManager fragmentManager, FragmentDriveBase root) {
        this.fragmentManager = fragmentManager;
        this.fragmentManager.beginTransaction()
                .replace(R.id.group_fragment, root)
                .commit();
    }

    public void push(FragmentDriveBase driveFragment) {
        fragmentManager.beginTransaction()
                .replace(R.id.group_fragment, driveFragment)
                .addToBackStack(null)
                .commit();
    }

    public FragmentDriveBase peek() {
        return (FragmentDriveBase) fragmentManager.findFragmentById(R.id.group_fragment);
    }

    public void pop() {
        // popBackStack is asynchronous, so a peek right after it can still return the outgoing
        // fragment.
        fragmentManager.popBackStack();
    }

    public boolean isEmpty() {
        return fragmentManager.getBackStackEntryCount() <= 0;
    }
}
