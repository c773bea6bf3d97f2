package se.teldetro.icoordinator.android;

public final class R$styleable {
	/**
	 * Holds the six R$attr ids in ascending order. Each index constant below is that attribute's
	 * position for TypedArray lookups.
	 */
	public static final int[] AirborneEditText = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005 };
	public static final int AirborneEditText_errorBackground = 0;
	public static final int AirborneEditText_errorFilterColor = 1;
	public static final int AirborneEditText_errorIcon = 2;
	public static final int AirborneEditText_errorMargin = 3;
	public static final int AirborneEditText_errorTextAppearance = 4;
	public static final int AirborneEditText_errorTextColor = 5;
}
