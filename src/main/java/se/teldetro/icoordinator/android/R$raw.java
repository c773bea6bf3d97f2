package se.teldetro.icoordinator.android;

public final class R$raw {
	/**
	 * A raw resource id, read as a byte stream through Resources.openRawResource.
	 */
	public static final int eula = 0x7f060000;
}
