package se.teldetro.icoordinator.android;

public final class R$drawable {
	/**
	 * Drawable ids use type 0x02, with entries 0x00 to 0x70 in name order. An id holds only while
	 * the set of names is unchanged. Adding or renaming a drawable shifts every later entry, so
	 * store names rather than these ints in saved state.
	 */
	public static final int box_grey__border_bottom = 0x7f020000;
	public static final int box_grey_ocean__border_bottom = 0x7f020001;
	public static final int box_grey_ocean__border_top = 0x7f020002;
	public static final int box_ocean__border_bottom = 0x7f020003;
	public static final int box_ocean_light__border_bottom = 0x7f020004;
	/**
	 * Each state-suffixed sibling (__disabled, __enabled, __focused, __hovered, __pressed) has its
	 * own id. They are adjacent here only because their names sort together. Name the entry you
	 * need instead of computing it as button plus an offset.
	 */
	public static final int button = 0x7f020005;
	public static final int button__disabled = 0x7f020006;
	public static final int button__enabled = 0x7f020007;
	public static final int button__focused = 0x7f020008;
	public static final int button__hovered = 0x7f020009;
	public static final int button__pressed = 0x7f02000a;
	public static final int button_borderless_text = 0x7f02000b;
	public static final int button_icon = 0x7f02000c;
	public static final int button_icon__disabled = 0x7f02000d;
	public static final int button_icon__enabled = 0x7f02000e;
	public static final int button_icon__focused = 0x7f02000f;
	public static final int button_icon__hovered = 0x7f020010;
	public static final int button_icon__pressed = 0x7f020011;
	public static final int button_icon_grey = 0x7f020012;
	public static final int button_icon_grey__disabled = 0x7f020013;
	public static final int button_icon_grey__enabled = 0x7f020014;
	public static final int button_icon_grey__focused = 0x7f020015;
	public static final int button_icon_grey__hovered = 0x7f020016;
	public static final int button_icon_grey__pressed = 0x7f020017;
	public static final int button_small = 0x7f020018;
	public static final int button_small__disabled = 0x7f020019;
	public static final int button_small__enabled = 0x7f02001a;
	public static final int button_small__focused = 0x7f02001b;
	public static final int button_small__hovered = 0x7f02001c;
	public static final int button_small__pressed = 0x7f02001d;
	public static final int button_small_grey = 0x7f02001e;
	public static final int button_small_grey__disabled = 0x7f02001f;
	public static final int button_small_grey__enabled = 0x7f020020;
	public static final int button_small_grey__focused = 0x7f020021;
	public static final int button_small_grey__hovered = 0x7f020022;
	public static final int button_small_grey__pressed = 0x7f020023;
	public static final int button_small_red = 0x7f020024;
	public static final int button_small_red__disabled = 0x7f020025;
	public static final int button_small_red__enabled = 0x7f020026;
	public static final int button_small_red__focused = 0x7f020027;
	public static final int button_small_red__hovered = 0x7f020028;
	public static final int button_small_red__pressed = 0x7f020029;
	public static final int edittext = 0x7f02002a;
	public static final int edittext__disabled = 0x7f02002b;
	public static final int edittext__enabled = 0x7f02002c;
	public static final int edittext__focused = 0x7f02002d;
	public static final int edittext__hovered = 0x7f02002e;
	/**
	 * Ordering is alphabetical, so icon_drive_file_other falls between odt and pdf and is not
	 * last. Do not treat this block as a numeric range with a trailing fallback.
	 */
	public static final int icon_drive_file_ai = 0x7f02002f;
	public static final int icon_drive_file_doc = 0x7f020030;
	public static final int icon_drive_file_docx = 0x7f020031;
	public static final int icon_drive_file_id = 0x7f020032;
	public static final int icon_drive_file_image = 0x7f020033;
	public static final int icon_drive_file_link = 0x7f020034;
	public static final int icon_drive_file_odb = 0x7f020035;
	public static final int icon_drive_file_odc = 0x7f020036;
	public static final int icon_drive_file_odf = 0x7f020037;
	public static final int icon_drive_file_odi = 0x7f020038;
	public static final int icon_drive_file_odp = 0x7f020039;
	public static final int icon_drive_file_ods = 0x7f02003a;
	public static final int icon_drive_file_odt = 0x7f02003b;
	public static final int icon_drive_file_other = 0x7f02003c;
	public static final int icon_drive_file_pdf = 0x7f02003d;
	public static final int icon_drive_file_ppt = 0x7f02003e;
	public static final int icon_drive_file_pptx = 0x7f02003f;
	public static final int icon_drive_file_ps = 0x7f020040;
	public static final int icon_drive_file_txt = 0x7f020041;
	public static final int icon_drive_file_xls = 0x7f020042;
	public static final int icon_drive_file_xlsx = 0x7f020043;
	public static final int icon_drive_folder_regular = 0x7f020044;
	public static final int icon_drive_folder_regular_add = 0x7f020045;
	public static final int icon_drive_folder_regular_open = 0x7f020046;
	public static final int icon_drive_folder_regular_open_move = 0x7f020047;
	public static final int icon_drive_folder_regular_open_white = 0x7f020048;
	public static final int icon_drive_folder_smart = 0x7f020049;
	public static final int icon_drive_folder_smart_open_white = 0x7f02004a;
	public static final int icon_drive_folder_up = 0x7f02004b;
	public static final int icon_drive_logo = 0x7f02004c;
	public static final int icon_drive_logo_white = 0x7f02004d;
	public static final int icon_drive_other_camera = 0x7f02004e;
	public static final int icon_portal = 0x7f02004f;
	public static final int icon_portal_white = 0x7f020050;
	public static final int icon_status_error = 0x7f020051;
	public static final int icon_status_info = 0x7f020052;
	public static final int icon_status_link = 0x7f020053;
	public static final int icon_tool_add = 0x7f020054;
	public static final int icon_tool_cancel = 0x7f020055;
	public static final int icon_tool_confirm = 0x7f020056;
	public static final int icon_tool_copy = 0x7f020057;
	public static final int icon_tool_delete = 0x7f020058;
	public static final int icon_tool_download = 0x7f020059;
	public static final int icon_tool_edit = 0x7f02005a;
	public static final int icon_tool_more = 0x7f02005b;
	public static final int icon_tool_preview = 0x7f02005c;
	public static final int icon_tool_share = 0x7f02005d;
	public static final int icon_tool_upload = 0x7f02005e;
	public static final int icon_workspace = 0x7f02005f;
	public static final int icon_workspace_white = 0x7f020060;
	public static final int listaction = 0x7f020061;
	public static final int listaction__disabled = 0x7f020062;
	public static final int listaction__enabled = 0x7f020063;
	public static final int listaction__focused = 0x7f020064;
	public static final int listaction__hovered = 0x7f020065;
	public static final int listaction__pressed = 0x7f020066;
	public static final int listaction_grey = 0x7f020067;
	public static final int listaction_grey__disabled = 0x7f020068;
	public static final int listaction_grey__enabled = 0x7f020069;
	public static final int listaction_grey__focused = 0x7f02006a;
	public static final int listaction_grey__hovered = 0x7f02006b;
	public static final int listaction_grey__pressed = 0x7f02006c;
	/**
	 * R$mipmap also has a logo_launcher, with id 0x7f030000. The names match but the type byte
	 * differs, so the two ints cannot stand in for each other.
	 */
	public static final int logo_launcher = 0x7f02006d;
	public static final int logo_splash = 0x7f02006e;
	public static final int logo_wide = 0x7f02006f;
	public static final int popup_background = 0x7f020070;
}
