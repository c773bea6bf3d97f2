package se.teldetro.icoordinator.android;

public final class R$style {
	/**
	 * Style ids use type 0x0a, in name order. An underscore in a field name stands for a dot in
	 * the style name, so Airborne_ActionBar_Grey is Airborne.ActionBar.Grey. By that dot
	 * convention it inherits Airborne.ActionBar unless an explicit parent is set.
	 */
	public static final int Airborne = 0x7f0a0000;
	public static final int Airborne_ActionBar = 0x7f0a0001;
	public static final int Airborne_ActionBar_Grey = 0x7f0a0002;
	public static final int Airborne_ActionBar_Grey_Gold = 0x7f0a0003;
	public static final int Airborne_ActionBar_Grey_Ocean = 0x7f0a0004;
	public static final int Airborne_ActionBar_Ocean = 0x7f0a0005;
	public static final int Airborne_Button = 0x7f0a0006;
	public static final int Airborne_Button_Borderless = 0x7f0a0007;
	public static final int Airborne_Button_Small = 0x7f0a0008;
	public static final int Airborne_Button_Small_Borderless = 0x7f0a0009;
	public static final int Airborne_Button_Small_Grey = 0x7f0a000a;
	public static final int Airborne_Button_Small_Link = 0x7f0a000b;
	public static final int Airborne_Button_Small_Red = 0x7f0a000c;
	public static final int Airborne_EditText = 0x7f0a000d;
	public static final int Airborne_ImageButton = 0x7f0a000e;
	public static final int Airborne_ImageButton_Icon = 0x7f0a000f;
	public static final int Airborne_Layout = 0x7f0a0010;
	public static final int Airborne_Layout_LinearVertical = 0x7f0a0011;
	public static final int Airborne_Layout_Toolbar = 0x7f0a0012;
	public static final int Airborne_Layout_Toolbar_Bottom = 0x7f0a0013;
	public static final int Airborne_ListView = 0x7f0a0014;
	public static final int Airborne_PopupMenu = 0x7f0a0015;
	public static final int Airborne_TextAppearance = 0x7f0a0016;
	public static final int Airborne_TextAppearance_Medium = 0x7f0a0017;
	public static final int Airborne_TextAppearance_Medium_Gold = 0x7f0a0018;
	public static final int Airborne_TextAppearance_Medium_Ocean = 0x7f0a0019;
	public static final int Airborne_TextAppearance_Small = 0x7f0a001a;
	public static final int Airborne_TextAppearance_Subtitle = 0x7f0a001b;
	public static final int Airborne_TextAppearance_Subtitle_White = 0x7f0a001c;
	public static final int Airborne_TextAppearance_Title = 0x7f0a001d;
	public static final int Airborne_TextAppearance_Title_Gold = 0x7f0a001e;
	public static final int Airborne_TextAppearance_Title_Ocean = 0x7f0a001f;
	public static final int Airborne_TextAppearance_Title_White = 0x7f0a0020;
	public static final int Airborne_TextView = 0x7f0a0021;
	public static final int Airborne_TextView_ListItem = 0x7f0a0022;
	public static final int Airborne_TextView_ListItem_Small = 0x7f0a0023;
	public static final int Airborne_TextView_ListItem_Small_Grey = 0x7f0a0024;
	public static final int Airborne_TextView_Subtitle = 0x7f0a0025;
	public static final int Airborne_TextView_Subtitle_Framed = 0x7f0a0026;
	public static final int Airborne_TextView_Subtitle_Framed_Grey = 0x7f0a0027;
	public static final int Airborne_TextView_Subtitle_Framed_Grey_Ocean = 0x7f0a0028;
	public static final int Airborne_TextView_Subtitle_Framed_Ocean = 0x7f0a0029;
	/**
	 * Themes are applied from the manifest or through setTheme. setTheme must run before
	 * setContentView, or the views inflate with the old theme.
	 */
	public static final int Airborne_Theme = 0x7f0a002a;
	public static final int Airborne_Theme_Grey = 0x7f0a002b;
	public static final int Airborne_Theme_Grey_Gold = 0x7f0a002c;
	public static final int Airborne_Theme_Grey_NoActionBar = 0x7f0a002d;
	public static final int Airborne_Theme_Grey_Ocean = 0x7f0a002e;
	public static final int Airborne_Theme_Ocean = 0x7f0a002f;
}
