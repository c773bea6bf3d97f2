/*
 * Marks a data entity as a workspace without adding members.
 */
package se.teldetro.icoordinator.android.util.data;

public interface DataWorkspace extends DataEntity {}
