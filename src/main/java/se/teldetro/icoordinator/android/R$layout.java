package se.teldetro.icoordinator.android;

public final class R$layout {
	/**
	 * Layout ids for inflation use type 0x04, with entries 0x00 to 0x23 in name order.
	 * listaction_default, listaction_portal and listaction_workspace also appear in R$id with
	 * different numbers. A reference to one cannot replace the other.
	 */
	public static final int dialog_util_confirm = 0x7f040000;
	public static final int dialog_util_field = 0x7f040001;
	public static final int dialog_util_info = 0x7f040002;
	public static final int dialog_util_progress = 0x7f040003;
	public static final int imagebutton_icon_add = 0x7f040004;
	public static final int imagebutton_icon_cancel = 0x7f040005;
	public static final int imagebutton_icon_confirm = 0x7f040006;
	public static final int imagebutton_icon_folder_add = 0x7f040007;
	public static final int listaction_default = 0x7f040008;
	public static final int listaction_file = 0x7f040009;
	public static final int listaction_file_menu = 0x7f04000a;
	public static final int listaction_footer__smart_folders = 0x7f04000b;
	public static final int listaction_header__up_to = 0x7f04000c;
	public static final int listaction_portal = 0x7f04000d;
	public static final int listaction_workspace = 0x7f04000e;
	public static final int listitem_label = 0x7f04000f;
	public static final int listitem_permission = 0x7f040010;
	public static final int view_application_select = 0x7f040011;
	public static final int view_drive_add = 0x7f040012;
	public static final int view_drive_base = 0x7f040013;
	public static final int view_drive_file_info = 0x7f040014;
	public static final int view_drive_select_folder = 0x7f040015;
	public static final int view_drive_view = 0x7f040016;
	public static final int view_external_signupinformation = 0x7f040017;
	public static final int view_fragment = 0x7f040018;
	public static final int view_main = 0x7f040019;
	public static final int view_portal_create = 0x7f04001a;
	public static final int view_portal_select = 0x7f04001b;
	public static final int view_security_login = 0x7f04001c;
	public static final int view_security_password_reset = 0x7f04001d;
	public static final int view_security_welcome = 0x7f04001e;
	public static final int view_util_about = 0x7f04001f;
	public static final int view_util_eula = 0x7f040020;
	public static final int view_util_settings = 0x7f040021;
	public static final int view_workspace_create = 0x7f040022;
	public static final int view_workspace_select = 0x7f040023;
}
