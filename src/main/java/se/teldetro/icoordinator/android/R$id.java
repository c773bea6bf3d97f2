package se.teldetro.icoordinator.android;

public final class R$id {
	/**
	 * View and menu item ids use type 0x0c. Unlike the other tables, the values do not follow name
	 * order: action_about is entry 0x3c while text_title is 0x00. Never rely on numeric order or
	 * adjacency between these ids.
	 */
	public static final int action_about = 0x7f0c003c;
	public static final int action_close = 0x7f0c0019;
	public static final int action_copy = 0x7f0c000f;
	public static final int action_delete = 0x7f0c0011;
	public static final int action_info = 0x7f0c000d;
	public static final int action_logout = 0x7f0c003d;
	public static final int action_move = 0x7f0c000e;
	public static final int action_rename = 0x7f0c0010;
	public static final int action_select_application = 0x7f0c003b;
	public static final int action_smart_folders = 0x7f0c0012;
	public static final int action_up_to = 0x7f0c0013;
	public static final int button_confirm = 0x7f0c0004;
	public static final int button_create_portal = 0x7f0c002f;
	public static final int button_create_workspace = 0x7f0c0039;
	public static final int button_dismiss = 0x7f0c0003;
	public static final int button_forgot_password = 0x7f0c0034;
	public static final int button_login = 0x7f0c0033;
	public static final int button_more = 0x7f0c000b;
	public static final int button_ok = 0x7f0c0007;
	public static final int button_reset_password = 0x7f0c0035;
	public static final int button_save = 0x7f0c0006;
	public static final int button_sign_up = 0x7f0c0036;
	public static final int edit_email = 0x7f0c0031;
	public static final int edit_name = 0x7f0c0005;
	public static final int edit_password = 0x7f0c0032;
	public static final int edit_portal_name = 0x7f0c002e;
	public static final int edit_workspace_name = 0x7f0c0038;
	public static final int group_actions = 0x7f0c0002;
	public static final int group_content = 0x7f0c001d;
	public static final int group_fragment = 0x7f0c002c;
	public static final int group_info_meta_fields_values = 0x7f0c0028;
	public static final int group_info_permissions = 0x7f0c0027;
	public static final int group_more = 0x7f0c000c;
	public static final int group_permission_actions = 0x7f0c0017;
	public static final int group_progress = 0x7f0c0022;
	public static final int group_toolbar = 0x7f0c001e;
	public static final int group_toolbar_end = 0x7f0c0020;
	public static final int group_toolbar_start = 0x7f0c001f;
	public static final int list_files = 0x7f0c002a;
	/**
	 * The same name exists in R$layout as 0x7f040008, and the two ints differ. findViewById given
	 * the layout id finds nothing, and inflating this view id fails, so keep the types apart.
	 */
	public static final int listaction_default = 0x7f0c0009;
	public static final int listaction_from_library = 0x7f0c001a;
	public static final int listaction_new_folder = 0x7f0c001b;
	public static final int listaction_portal = 0x7f0c0014;
	public static final int listaction_text = 0x7f0c000a;
	public static final int listaction_workspace = 0x7f0c0015;
	public static final int portal_list = 0x7f0c0030;
	public static final int progress = 0x7f0c0008;
	public static final int progress_bar = 0x7f0c0029;
	public static final int row_info_size = 0x7f0c0025;
	public static final int textAbout = 0x7f0c002b;
	public static final int text_add_to_this_folder = 0x7f0c0018;
	public static final int text_eula = 0x7f0c0037;
	public static final int text_info_created = 0x7f0c0023;
	public static final int text_info_modified = 0x7f0c0024;
	public static final int text_info_size = 0x7f0c0026;
	public static final int text_information = 0x7f0c002d;
	public static final int text_location = 0x7f0c001c;
	public static final int text_message = 0x7f0c0001;
	public static final int text_permission_name = 0x7f0c0016;
	public static final int text_subtitle = 0x7f0c0021;
	public static final int text_title = 0x7f0c0000;
	public static final int workspace_list = 0x7f0c003a;
}
