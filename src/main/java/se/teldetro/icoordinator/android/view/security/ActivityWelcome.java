/*
 * Entry screen whose buttons open the sign-up web page, the login screen or the about screen.
 * Sign-up uses the URL from a string resource with whichever app handles ACTION_VIEW.
 */
package se.teldetro.icoordinator.android.view.security;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.util.context.ActivityAbout;
import se.teldetro.icoordinator.android.viewmodel.security.SecurityModel;

/**
 * A welcome screen offering sign-up, login and about.
 */
public class ActivityWelcome extends SecurityActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_security_welcome);
    }

    public void onActionSignUp(View view) {
        // An implicit view intent, so the system picks the app that opens the sign-up address.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.app_url_signup)));
        startActivity(intent);
    }

    public void onActionLogin(View view) {
        startActivity(new Intent(ActivityWelcome.this, ActivityLogin.class));
    }

    public void onActionAbout(View view) {
        ActivityAbout.startActivity(this);
    }

    @Override
    protected SecurityModel model() {
        // Each call builds a new anonymous SecurityModel whose only override is its fixed tag.
        return new SecurityModel(this) {
            @Override
            public String tag() {
                return "portal_welcome";
            }
        };
    }
}
