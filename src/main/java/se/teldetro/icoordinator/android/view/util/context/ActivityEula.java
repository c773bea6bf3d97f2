/*
 * Displays the end-user licence text, read through ModelEula, in a scrollable text view, and falls
 * back to an error string when reading fails. The model is built in onCreate right after the
 * layout is set, and model() hands back that same instance rather than creating a new one.
 */
package se.teldetro.icoordinator.android.view.util.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.BaseActivity;
import se.teldetro.icoordinator.android.viewmodel.util.context.ModelEula;

public class ActivityEula extends BaseActivity<ModelEula> {
	public static void startActivity(Activity parent) {
		Intent intent = new Intent(parent, ActivityEula.class);
		startActivityAsChildOf(intent, parent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_util_eula);
		// model() returns null until this assignment runs.
		model = new ModelEula(this);
		
		TextView textView = (TextView)findViewById(R.id.text_eula);
		
		try {
			textView.setText(model.eula());
			// ScrollingMovementMethod lets the TextView scroll its own long text, and it is only
			// set when loading succeeded.
			textView.setMovementMethod(new ScrollingMovementMethod());
		} catch (IOException exception) {
			// On a read failure the user gets a toast and the text view shows a fallback message
			// instead of staying empty, while the exception goes to the log under the activity
			// tag.
			Toast.makeText(this, R.string.text_application_failure, Toast.LENGTH_LONG).show();
			Log.e(tag(), "Failed to load EULA.", exception);
			textView.setText(R.string.text_eula_error_read_online);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.closable, menu);
		return true;
	}

	@Override
	protected ModelEula model() {
		return model;
	}
	private ModelEula model;
}
