package se.teldetro.icoordinator.android;

public final class R$mipmap {
	/**
	 * Shares its name with R$drawable.logo_launcher but is a different id.
	 */
	public static final int logo_launcher = 0x7f030000;
}
