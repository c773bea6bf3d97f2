package se.teldetro.icoordinator.android;

public final class R$string {
	/**
	 * String ids use type 0x09, with entries 0x00 to 0x86 in name order. Resolve them with
	 * getString, or pass them to setText(int). Concatenating the int or calling String.valueOf on
	 * it shows the number instead of the text.
	 */
	public static final int action_about = 0x7f090000;
	/**
	 * action_about is 0x7f090000 here but 0x7f0c003c in R$id. One is the label text and the other
	 * the item id, and swapping them either finds nothing or fails to resolve.
	 */
	public static final int action_about_app = 0x7f090001;
	public static final int action_cancel = 0x7f090002;
	public static final int action_close = 0x7f090003;
	public static final int action_confirm = 0x7f090004;
	public static final int action_copy = 0x7f090005;
	public static final int action_create_portal = 0x7f090006;
	public static final int action_create_workspace = 0x7f090007;
	public static final int action_delete = 0x7f090008;
	public static final int action_eula = 0x7f090009;
	public static final int action_file_add = 0x7f09000a;
	public static final int action_forgot_password = 0x7f09000b;
	public static final int action_from_library = 0x7f09000c;
	public static final int action_information = 0x7f09000d;
	public static final int action_login = 0x7f09000e;
	public static final int action_logout = 0x7f09000f;
	public static final int action_more = 0x7f090010;
	public static final int action_move = 0x7f090011;
	public static final int action_new_folder = 0x7f090012;
	public static final int action_ok = 0x7f090013;
	public static final int action_read_agreement = 0x7f090014;
	public static final int action_rename = 0x7f090015;
	public static final int action_reset_password = 0x7f090016;
	public static final int action_save = 0x7f090017;
	public static final int action_settings = 0x7f090018;
	public static final int action_sign_up = 0x7f090019;
	public static final int action_smart_folders = 0x7f09001a;
	public static final int action_support = 0x7f09001b;
	public static final int action_switch_application = 0x7f09001c;
	public static final int action_up_to = 0x7f09001d;
	/**
	 * Resources.getIdentifier("app_name", "string", packageName) returns this value. A misspelt
	 * name returns 0, which is never a valid resource id.
	 */
	public static final int app_name = 0x7f09001e;
	public static final int app_sys_account_type = 0x7f09001f;
	public static final int app_sys_content_authority_drive = 0x7f090020;
	public static final int app_sys_content_authority_sync = 0x7f090021;
	public static final int app_sys_sync_name = 0x7f090022;
	/**
	 * The app_url_ entries are ordinary string resources and resolve per configuration, so a
	 * qualified values folder can override them like any other text.
	 */
	public static final int app_url_api = 0x7f090023;
	public static final int app_url_eula = 0x7f090024;
	public static final int app_url_signup = 0x7f090025;
	public static final int app_url_support = 0x7f090026;
	public static final int app_version = 0x7f090027;
	public static final int edit_email = 0x7f090028;
	public static final int edit_password = 0x7f090029;
	public static final int edit_portal_name = 0x7f09002a;
	public static final int edit_workspace_name = 0x7f09002b;
	public static final int label_created = 0x7f09002c;
	public static final int label_modified = 0x7f09002d;
	public static final int label_permission_access = 0x7f09002e;
	public static final int label_permission_admin = 0x7f09002f;
	public static final int label_permission_edit = 0x7f090030;
	public static final int label_permission_grant_access = 0x7f090031;
	public static final int label_permission_grant_edit = 0x7f090032;
	public static final int label_permission_grant_read = 0x7f090033;
	public static final int label_permission_read = 0x7f090034;
	public static final int label_size = 0x7f090035;
	/**
	 * Every id depends only on the set of names. Adding a string that sorts before
	 * text_application_failure raises this and every later entry by one. Persist names, not these
	 * ints.
	 */
	public static final int text_application_failure = 0x7f090036;
	public static final int text_authentication_failed = 0x7f090037;
	public static final int text_copyright_notice = 0x7f090038;
	public static final int text_create_portal_failed = 0x7f090039;
	public static final int text_create_portal_information = 0x7f09003a;
	public static final int text_create_workspace_failed = 0x7f09003b;
	public static final int text_create_workspace_information = 0x7f09003c;
	public static final int text_delete_confirm = 0x7f09003d;
	public static final int text_delete_failed = 0x7f09003e;
	public static final int text_drive_cannot_copy_here = 0x7f09003f;
	public static final int text_drive_cannot_move_here = 0x7f090040;
	public static final int text_drive_cannot_open_file = 0x7f090041;
	public static final int text_drive_could_not_get_information = 0x7f090042;
	public static final int text_drive_listing_failed = 0x7f090043;
	public static final int text_drive_listing_forbidden = 0x7f090044;
	public static final int text_eula_accepted_if_using_application = 0x7f090045;
	public static final int text_eula_error_read_online = 0x7f090046;
	public static final int text_field_email_bad = 0x7f090047;
	public static final int text_field_empty = 0x7f090048;
	public static final int text_field_entity_name_bad = 0x7f090049;
	public static final int text_field_too_long = 0x7f09004a;
	public static final int text_field_too_short = 0x7f09004b;
	public static final int text_file_copy_failed = 0x7f09004c;
	public static final int text_file_copy_successful = 0x7f09004d;
	public static final int text_file_download_failed = 0x7f09004e;
	public static final int text_file_download_progress = 0x7f09004f;
	public static final int text_file_download_starting = 0x7f090050;
	public static final int text_file_download_unavailable_offline = 0x7f090051;
	public static final int text_file_move_failed = 0x7f090052;
	public static final int text_file_move_successful = 0x7f090053;
	public static final int text_file_upload_failed = 0x7f090054;
	public static final int text_file_upload_progress = 0x7f090055;
	public static final int text_file_upload_starting = 0x7f090056;
	public static final int text_file_upload_successful = 0x7f090057;
	public static final int text_folder_copy_failed = 0x7f090058;
	public static final int text_folder_copy_successful = 0x7f090059;
	public static final int text_folder_create_failed = 0x7f09005a;
	public static final int text_folder_move_failed = 0x7f09005b;
	public static final int text_folder_move_successful = 0x7f09005c;
	public static final int text_form_bad_email_password = 0x7f09005d;
	public static final int text_form_email_invalid = 0x7f09005e;
	public static final int text_form_email_missing = 0x7f09005f;
	public static final int text_form_password_missing = 0x7f090060;
	public static final int text_form_portal_name_exists = 0x7f090061;
	public static final int text_form_portal_name_missing = 0x7f090062;
	public static final int text_form_workspace_name_exists = 0x7f090063;
	public static final int text_form_workspace_name_missing = 0x7f090064;
	public static final int text_login_failure = 0x7f090065;
	public static final int text_logout_failure = 0x7f090066;
	public static final int text_meta_fields_values_none = 0x7f090067;
	public static final int text_network_failed = 0x7f090068;
	public static final int text_password_reset_failure = 0x7f090069;
	public static final int text_permissions_none = 0x7f09006a;
	public static final int text_portal_activation_failed = 0x7f09006b;
	public static final int text_portal_listing_failed = 0x7f09006c;
	public static final int text_refresh_failed = 0x7f09006d;
	public static final int text_rename_failed = 0x7f09006e;
	public static final int text_sign_up_external_information = 0x7f09006f;
	public static final int text_workspace_activation_failed = 0x7f090070;
	public static final int text_workspace_listing_failed = 0x7f090071;
	public static final int title_about = 0x7f090072;
	public static final int title_add_account = 0x7f090073;
	public static final int title_add_to_this_folder = 0x7f090074;
	public static final int title_copy_x = 0x7f090075;
	public static final int title_delete = 0x7f090076;
	public static final int title_drive = 0x7f090077;
	public static final int title_eula = 0x7f090078;
	public static final int title_folder_new_name = 0x7f090079;
	public static final int title_labels = 0x7f09007a;
	public static final int title_login = 0x7f09007b;
	public static final int title_move = 0x7f09007c;
	public static final int title_move_x = 0x7f09007d;
	public static final int title_password_reset = 0x7f09007e;
	public static final int title_permissions = 0x7f09007f;
	public static final int title_portal_create = 0x7f090080;
	public static final int title_portal_select = 0x7f090081;
	public static final int title_rename = 0x7f090082;
	public static final int title_settings = 0x7f090083;
	public static final int title_smart_folders = 0x7f090084;
	public static final int title_workspace_create = 0x7f090085;
	public static final int title_workspace_select = 0x7f090086;
}
