/*
 * Supplies a fragment of type F on demand through create.
 */
package se.teldetro.icoordinator.android.view.util;

import android.app.Fragment;

public interface FragmentFactory<F extends Fragment> {

  F create();
}
