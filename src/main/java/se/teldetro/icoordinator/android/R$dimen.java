package se.teldetro.icoordinator.android;

public final class R$dimen {
	/**
	 * These are resource ids, not sizes. Resolve them with Resources.getDimension or
	 * getDimensionPixelSize to get pixels for the current density. Entries follow string order of
	 * the names, so box_width_x10 sorts before box_width_x4. The numeric suffixes say nothing
	 * about the order of the ids.
	 */
	public static final int activity_horizontal_margin = 0x7f070000;
	public static final int activity_vertical_margin = 0x7f070001;
	public static final int box_width_x10 = 0x7f070002;
	public static final int box_width_x24 = 0x7f070003;
	public static final int box_width_x28 = 0x7f070004;
	public static final int box_width_x4 = 0x7f070005;
	public static final int box_width_x4_5 = 0x7f070006;
	public static final int box_width_x5 = 0x7f070007;
	public static final int box_width_x6 = 0x7f070008;
	public static final int box_width_x7 = 0x7f070009;
	public static final int box_width_x8 = 0x7f07000a;
	public static final int button_padding = 0x7f07000b;
	public static final int button_radius = 0x7f07000c;
	public static final int button_small_padding = 0x7f07000d;
	public static final int button_small_radius = 0x7f07000e;
	public static final int button_small_stroke_width = 0x7f07000f;
	public static final int button_stroke_width = 0x7f070010;
	public static final int edittext_padding = 0x7f070011;
	public static final int edittext_radius = 0x7f070012;
	public static final int edittext_stroke_width = 0x7f070013;
	public static final int font_size_huge = 0x7f070014;
	public static final int font_size_large = 0x7f070015;
	public static final int font_size_medium = 0x7f070016;
	public static final int font_size_small = 0x7f070017;
	public static final int font_size_title = 0x7f070018;
	public static final int margin_x0_5 = 0x7f070019;
	public static final int margin_x1 = 0x7f07001a;
	public static final int margin_x16 = 0x7f07001b;
	public static final int margin_x1_stroke_width_x3 = 0x7f07001c;
	public static final int margin_x2 = 0x7f07001d;
	public static final int margin_x3 = 0x7f07001e;
	public static final int margin_x4 = 0x7f07001f;
	public static final int margin_x6 = 0x7f070020;
	public static final int margin_x8 = 0x7f070021;
	public static final int radius_x0_5 = 0x7f070022;
	public static final int radius_x2 = 0x7f070023;
	public static final int radius_x4 = 0x7f070024;
	public static final int stroke_width_x2 = 0x7f070025;
	public static final int stroke_width_x3 = 0x7f070026;
	public static final int stroke_width_x4 = 0x7f070027;
}
