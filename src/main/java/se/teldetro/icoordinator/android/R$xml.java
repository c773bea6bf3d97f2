package se.teldetro.icoordinator.android;

public final class R$xml {
	/**
	 * XML resource ids, type 0x05, read through Resources.getXml.
	 */
	public static final int authenticator = 0x7f050000;
	public static final int drive_filepaths = 0x7f050001;
	public static final int syncadapter = 0x7f050002;
}
