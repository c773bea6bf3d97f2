package se.teldetro.icoordinator.android;

public final class R$color {
	/**
	 * These are resource ids, not colours. 0x7f080004 is package 0x7f, type 0x08, entry 4. Resolve
	 * the id through Resources or ContextCompat to get the ARGB int. Passing the id where a colour
	 * int is expected draws a wrong colour and raises no error.
	 */
	public static final int alpha_black = 0x7f080000;
	public static final int alpha_white1 = 0x7f080001;
	public static final int alpha_white2 = 0x7f080002;
	public static final int alpha_white3 = 0x7f080003;
	public static final int black = 0x7f080004;
	public static final int blue = 0x7f080005;
	public static final int blue_light1 = 0x7f080006;
	public static final int blue_light2 = 0x7f080007;
	public static final int blue_light3 = 0x7f080008;
	public static final int gold = 0x7f080009;
	public static final int gold_dark1 = 0x7f08000a;
	public static final int gold_dark2 = 0x7f08000b;
	public static final int gold_dark3 = 0x7f08000c;
	public static final int gold_light = 0x7f08000d;
	public static final int grey1 = 0x7f08000e;
	public static final int grey2 = 0x7f08000f;
	public static final int grey3 = 0x7f080010;
	public static final int grey_dark1 = 0x7f080011;
	public static final int grey_dark2 = 0x7f080012;
	public static final int grey_dark3 = 0x7f080013;
	public static final int grey_light1 = 0x7f080014;
	public static final int grey_light2 = 0x7f080015;
	public static final int grey_light3 = 0x7f080016;
	public static final int ocean = 0x7f080017;
	public static final int ocean_dark1 = 0x7f080018;
	public static final int ocean_dark2 = 0x7f080019;
	public static final int ocean_dark3 = 0x7f08001a;
	public static final int red1 = 0x7f08001b;
	public static final int red2 = 0x7f08001c;
	public static final int red3 = 0x7f08001d;
	public static final int white = 0x7f08001e;
}
