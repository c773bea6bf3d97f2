/*
 * Declares the navigation calls: going up one level, opening a data entry, opening a prepared
 * drive fragment, and reporting a failure raised in a fragment together with its cause.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive.util;

import android.app.Fragment;
import android.support.annotation.NonNull;

import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.view.secure.application.drive.FragmentDriveBase;

/**
 * Navigates through the Drive hierarchy.
 */
public interface DriveNavigator {
    void navigateUp();
    void navigateTo(@NonNull DataFile entry);
    void navigateTo(FragmentDriveBase fragment);
    void panic(Fragment from, Throwable reason);
}
