/*
 * Shows the static about screen as a child of the calling activity and offers two actions: opening
 * the EULA screen, and handing the support URL from the string resources to whatever app handles a
 * view intent. The closable menu is inflated for the action bar, and the view model is a bare
 * BaseModel that only supplies a tag.
 */
package se.teldetro.icoordinator.android.view.util.context;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.BaseActivity;
import se.teldetro.icoordinator.android.viewmodel.BaseModel;

public class ActivityAbout extends BaseActivity {
	public static void startActivity(Activity parent) {
		Intent intent = new Intent(parent, ActivityAbout.class);
		startActivityAsChildOf(intent, parent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_util_about);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.closable, menu);
		return true;
	}

	@Override
	protected BaseModel model() {
		// Each call builds a fresh anonymous model that carries no state beyond its fixed tag.
		return new BaseModel(this) {
			@Override
			public String tag() {
				return "context_about";
			}
		};
	}

	public void onActionEula(View view) {
		ActivityEula.startActivity(this);
	}
	public void onActionSupport(View unused) {
		startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.app_url_support))));
	}
}
