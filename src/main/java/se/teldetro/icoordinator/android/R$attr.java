package se.teldetro.icoordinator.android;

public final class R$attr {
	/**
	 * Each value is package 0x7f, type 0x01, then the entry index. These six ids also make up the
	 * R$styleable array.
	 */
	public static final int errorBackground = 0x7f010000;
	public static final int errorFilterColor = 0x7f010001;
	public static final int errorIcon = 0x7f010002;
	public static final int errorMargin = 0x7f010003;
	public static final int errorTextAppearance = 0x7f010004;
	public static final int errorTextColor = 0x7f010005;
}
