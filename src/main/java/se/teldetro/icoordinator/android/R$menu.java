package se.teldetro.icoordinator.android;

public final class R$menu {
	/**
	 * Menu resource ids for MenuInflater, type 0x0b, separate from R$id item ids.
	 */
	public static final int application = 0x7f0b0000;
	public static final int base = 0x7f0b0001;
	public static final int closable = 0x7f0b0002;
	public static final int secure = 0x7f0b0003;
}
