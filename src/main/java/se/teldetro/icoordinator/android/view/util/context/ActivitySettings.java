/*
 * A secure screen that only inflates the settings layout and takes all other behaviour from
 * SecureActivity.
 */
package se.teldetro.icoordinator.android.view.util.context;

import android.os.Bundle;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.secure.SecureActivity;
import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;

public class ActivitySettings extends SecureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_util_settings);
	}
	
	@Override
	protected SecureModel model() {
		// A new anonymous SecureModel is created on each call, distinguished only by its tag.
		return new SecureModel(this) {
			@Override
			public String tag() {
				return "context_settings";
			}
		};
	}
}
