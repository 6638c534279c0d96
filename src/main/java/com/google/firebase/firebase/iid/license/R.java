package com.google.firebase.firebase.iid.license;

public final class R {
	public static final class attr {
		public static final int buttonSize = 0x7f010003;
		public static final int circleCrop = 0x7f010002;
		public static final int colorScheme = 0x7f010004;
		public static final int imageAspectRatio = 0x7f010001;
		public static final int imageAspectRatioAdjust = 0x7f010000;
		public static final int scopeUris = 0x7f010005;
	}

	public static final class bool {
		public static final int ga_autoActivityTracking = 0x7f0c0000;
		public static final int ga_reportUncaughtExceptions = 0x7f0c0001;
	}

	public static final class color {
		public static final int black = 0x7f070001;
		public static final int common_google_signin_btn_text_dark = 0x7f070011;
		public static final int common_google_signin_btn_text_dark_default = 0x7f070009;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f07000a;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f07000b;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f07000c;
		public static final int common_google_signin_btn_text_light = 0x7f070012;
		public static final int common_google_signin_btn_text_light_default = 0x7f07000d;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f07000e;
		public static final int common_google_signin_btn_text_light_focused = 0x7f07000f;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f070010;
		public static final int common_google_signin_btn_tint = 0x7f070013;
		public static final int dmm_olgid_sdk_sandbox_red = 0x7f070008;
		public static final int drawerGray = 0x7f070003;
		public static final int listBgHover = 0x7f070005;
		public static final int listWhiteBg = 0x7f070004;
		public static final int normaltext = 0x7f070007;
		public static final int red = 0x7f070000;
		public static final int white = 0x7f070002;
		public static final int whitetextHover = 0x7f070006;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080000;
		public static final int activity_vertical_margin = 0x7f080001;
		public static final int dmm_olgid_sdk_sandbox_login_announce_margin = 0x7f080003;
		public static final int dmm_olgid_sdk_sandbox_login_announce_padding = 0x7f080004;
		public static final int dmm_olgid_sdk_sandbox_login_announce_text_size = 0x7f080005;
		public static final int dmm_olgid_sdk_sandbox_login_area_vertical_margin = 0x7f08000b;
		public static final int dmm_olgid_sdk_sandbox_login_button_bottom_margin = 0x7f08000e;
		public static final int dmm_olgid_sdk_sandbox_login_button_horizontal_margin = 0x7f08000c;
		public static final int dmm_olgid_sdk_sandbox_login_button_top_margin = 0x7f08000d;
		public static final int dmm_olgid_sdk_sandbox_login_copyright_bottom_margin = 0x7f08000f;
		public static final int dmm_olgid_sdk_sandbox_login_copyright_top_margin = 0x7f080010;
		public static final int dmm_olgid_sdk_sandbox_login_id_horizontal_margin = 0x7f080006;
		public static final int dmm_olgid_sdk_sandbox_login_id_text_size = 0x7f080008;
		public static final int dmm_olgid_sdk_sandbox_login_id_vertical_margin = 0x7f080007;
		public static final int dmm_olgid_sdk_sandbox_login_password_text_size = 0x7f08000a;
		public static final int dmm_olgid_sdk_sandbox_login_password_vertical_margin = 0x7f080009;
		public static final int dmm_olgid_sdk_sandbox_login_text_size = 0x7f080002;
	}

	public static final class drawable {
		public static final int app_icon = 0x7f020000;
		public static final int bg_dialog_detail = 0x7f020001;
		public static final int btn_ancel = 0x7f020002;
		public static final int common_full_open_on_phone = 0x7f020003;
		public static final int common_google_signin_btn_icon_dark = 0x7f020004;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f020005;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f020006;
		public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f020007;
		public static final int common_google_signin_btn_icon_disabled = 0x7f020008;
		public static final int common_google_signin_btn_icon_light = 0x7f020009;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f02000a;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f02000b;
		public static final int common_google_signin_btn_icon_light_normal_background = 0x7f02000c;
		public static final int common_google_signin_btn_text_dark = 0x7f02000d;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f02000e;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f02000f;
		public static final int common_google_signin_btn_text_dark_normal_background = 0x7f020010;
		public static final int common_google_signin_btn_text_disabled = 0x7f020011;
		public static final int common_google_signin_btn_text_light = 0x7f020012;
		public static final int common_google_signin_btn_text_light_focused = 0x7f020013;
		public static final int common_google_signin_btn_text_light_normal = 0x7f020014;
		public static final int common_google_signin_btn_text_light_normal_background = 0x7f020015;
		public static final int dmm_olgid_sdk_sandbox_background_line_shadow = 0x7f020016;
		public static final int dmm_olgid_sdk_sandbox_background_login_area = 0x7f020017;
		public static final int dmm_olgid_sdk_sandbox_button_login = 0x7f020018;
		public static final int dmm_olgid_sdk_sandbox_button_login_selected = 0x7f020019;
		public static final int dmm_olgid_sdk_sandbox_button_login_unselected = 0x7f02001a;
		public static final int dmm_olgid_sdk_sandbox_checkbox_background = 0x7f02001b;
		public static final int dmm_olgid_sdk_sandbox_copyright = 0x7f02001c;
		public static final int dmm_olgid_sdk_sandbox_login_checkbox_off = 0x7f02001d;
		public static final int dmm_olgid_sdk_sandbox_login_checkbox_on = 0x7f02001e;
		public static final int dmmopenauth_cancel_btn_state = 0x7f02001f;
		public static final int googleg_disabled_color_18 = 0x7f020020;
		public static final int googleg_standard_color_18 = 0x7f020021;
		public static final int ic_launcher = 0x7f020022;
		public static final int ic_plusone_medium_off_client = 0x7f020023;
		public static final int ic_plusone_small_off_client = 0x7f020024;
		public static final int ic_plusone_standard_off_client = 0x7f020025;
		public static final int ic_plusone_tall_off_client = 0x7f020026;
		public static final int title_background = 0x7f020027;
		public static final int title_close_button = 0x7f020028;
		public static final int unity_static_splash = 0x7f020029;
	}

	public static final class id {
		public static final int adjust_height = 0x7f0d0000;
		public static final int adjust_width = 0x7f0d0001;
		public static final int auto = 0x7f0d0006;
		public static final int btn2 = 0x7f0d0011;
		public static final int btn_close = 0x7f0d001d;
		public static final int cancel = 0x7f0d0012;
		public static final int close_btn_fragment = 0x7f0d002e;
		public static final int contents_area = 0x7f0d002c;
		public static final int dark = 0x7f0d0007;
		public static final int dmm_olgid_sdk_fragment_activity_cancel = 0x7f0d0021;
		public static final int dmm_olgid_sdk_fragment_activity_title = 0x7f0d0020;
		public static final int dmm_olgid_sdk_fragment_activity_title_layout = 0x7f0d001e;
		public static final int dmm_olgid_sdk_fragment_base = 0x7f0d0022;
		public static final int dmm_olgid_sdk_sandbox_login_announce = 0x7f0d0023;
		public static final int dmm_olgid_sdk_sandbox_login_button = 0x7f0d0028;
		public static final int dmm_olgid_sdk_sandbox_login_button_area = 0x7f0d0027;
		public static final int dmm_olgid_sdk_sandbox_login_checkbox_save_id = 0x7f0d0025;
		public static final int dmm_olgid_sdk_sandbox_login_copyright = 0x7f0d002a;
		public static final int dmm_olgid_sdk_sandbox_login_id = 0x7f0d0024;
		public static final int dmm_olgid_sdk_sandbox_login_line_shadow = 0x7f0d0029;
		public static final int dmm_olgid_sdk_sandbox_login_password = 0x7f0d0026;
		public static final int dmm_olgid_sdk_title_progress = 0x7f0d001f;
		public static final int dmm_olgid_sdk_webview = 0x7f0d002b;
		public static final int dmm_register_fragment_base = 0x7f0d0030;
		public static final int fragment_activity_cancel = 0x7f0d000d;
		public static final int fragment_activity_title = 0x7f0d000c;
		public static final int fragment_activity_title_layout = 0x7f0d000a;
		public static final int fragment_base = 0x7f0d000e;
		public static final int gps_popup = 0x7f0d001a;
		public static final int icon_only = 0x7f0d0003;
		public static final int light = 0x7f0d0008;
		public static final int login_base_screen = 0x7f0d000f;
		public static final int login_fragment_area = 0x7f0d0013;
		public static final int login_register_title = 0x7f0d0015;
		public static final int login_title = 0x7f0d0010;
		public static final int none = 0x7f0d0002;
		public static final int register_base = 0x7f0d0017;
		public static final int register_base_screen = 0x7f0d0009;
		public static final int register_cancel = 0x7f0d0016;
		public static final int register_title_layout = 0x7f0d0014;
		public static final int standard = 0x7f0d0004;
		public static final int title_holder = 0x7f0d0018;
		public static final int title_layout = 0x7f0d001b;
		public static final int title_progress = 0x7f0d000b;
		public static final int txt_title = 0x7f0d001c;
		public static final int web_view = 0x7f0d0019;
		public static final int webview = 0x7f0d002d;
		public static final int webview_full_screen = 0x7f0d002f;
		public static final int wide = 0x7f0d0005;
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f0b0000;
	}

	public static final class layout {
		public static final int activity_fragment_base = 0x7f040000;
		public static final int activity_login_full_screen = 0x7f040001;
		public static final int activity_login_register = 0x7f040002;
		public static final int activity_main = 0x7f040003;
		public static final int activity_web_view = 0x7f040004;
		public static final int an_google_play_layouts = 0x7f040005;
		public static final int common_title_bar = 0x7f040006;
		public static final int dmm_olgid_sdk_activity_fragment_base = 0x7f040007;
		public static final int dmm_olgid_sdk_fragment_sandbox_login = 0x7f040008;
		public static final int dmm_olgid_sdk_fragment_webview = 0x7f040009;
		public static final int fragment_login = 0x7f04000a;
		public static final int fragment_login_full_screen = 0x7f04000b;
		public static final int fragment_register = 0x7f04000c;
		public static final int fragment_webview = 0x7f04000d;
	}

	public static final class mipmap {
		public static final int app_icon = 0x7f030000;
		public static final int ic_launcher = 0x7f030001;
		public static final int push_icon = 0x7f030002;
	}

	public static final class raw {
		public static final int application_key = 0x7f060000;
		public static final int cacert_develop = 0x7f060001;
		public static final int cacert_one_time = 0x7f060002;
		public static final int cacert_staging = 0x7f060003;
	}

	public static final class string {
		public static final int achievement__ = 0x7f090051;
		public static final int achievement__120_ = 0x7f090047;
		public static final int achievement__220_ = 0x7f090048;
		public static final int achievement__320_ = 0x7f090049;
		public static final int achievement__420_ = 0x7f09004a;
		public static final int achievement__520_ = 0x7f09004b;
		public static final int achievement___ = 0x7f090052;
		public static final int achievement___1 = 0x7f09004c;
		public static final int achievement___2 = 0x7f09004d;
		public static final int achievement___3 = 0x7f09004e;
		public static final int achievement___4 = 0x7f09004f;
		public static final int achievement___5 = 0x7f090050;
		public static final int achievement______1 = 0x7f090042;
		public static final int achievement______2 = 0x7f090043;
		public static final int achievement______3 = 0x7f090044;
		public static final int achievement______4 = 0x7f090045;
		public static final int achievement______5 = 0x7f090046;
		public static final int action_settings = 0x7f090035;
		public static final int app_id = 0x7f090040;
		public static final int app_name = 0x7f090034;
		public static final int common_google_play_services_enable_button = 0x7f090023;
		public static final int common_google_play_services_enable_text = 0x7f090024;
		public static final int common_google_play_services_enable_title = 0x7f090025;
		public static final int common_google_play_services_install_button = 0x7f090026;
		public static final int common_google_play_services_install_text = 0x7f090027;
		public static final int common_google_play_services_install_title = 0x7f090028;
		public static final int common_google_play_services_notification_channel_name = 0x7f090029;
		public static final int common_google_play_services_notification_ticker = 0x7f09002a;
		public static final int common_google_play_services_unknown_issue = 0x7f090022;
		public static final int common_google_play_services_unsupported_text = 0x7f09002b;
		public static final int common_google_play_services_update_button = 0x7f09002c;
		public static final int common_google_play_services_update_text = 0x7f09002d;
		public static final int common_google_play_services_update_title = 0x7f09002e;
		public static final int common_google_play_services_updating_text = 0x7f09002f;
		public static final int common_google_play_services_wear_update_text = 0x7f090030;
		public static final int common_open_on_phone = 0x7f090031;
		public static final int common_signin_button_text = 0x7f090032;
		public static final int common_signin_button_text_long = 0x7f090033;
		public static final int default_web_client_id = 0x7f09003e;
		public static final int dmm_olgid_sdk_activity_title_register_profile = 0x7f090010;
		public static final int dmm_olgid_sdk_already_register_profile = 0x7f090013;
		public static final int dmm_olgid_sdk_black_status_user = 0x7f090015;
		public static final int dmm_olgid_sdk_cannot_get_application_info = 0x7f090016;
		public static final int dmm_olgid_sdk_close = 0x7f090011;
		public static final int dmm_olgid_sdk_logical_error_title = 0x7f09001b;
		public static final int dmm_olgid_sdk_login_title = 0x7f09000b;
		public static final int dmm_olgid_sdk_network_error_body = 0x7f09001a;
		public static final int dmm_olgid_sdk_network_error_title = 0x7f090018;
		public static final int dmm_olgid_sdk_network_status_error = 0x7f090019;
		public static final int dmm_olgid_sdk_register_title = 0x7f09000c;
		public static final int dmm_olgid_sdk_sandbox_login_activity_title = 0x7f090000;
		public static final int dmm_olgid_sdk_sandbox_login_announce = 0x7f090001;
		public static final int dmm_olgid_sdk_sandbox_login_button_alternative = 0x7f090005;
		public static final int dmm_olgid_sdk_sandbox_login_connecting = 0x7f090007;
		public static final int dmm_olgid_sdk_sandbox_login_connection_failed = 0x7f090008;
		public static final int dmm_olgid_sdk_sandbox_login_copyright = 0x7f090006;
		public static final int dmm_olgid_sdk_sandbox_login_grade_error = 0x7f09000a;
		public static final int dmm_olgid_sdk_sandbox_login_id_hint = 0x7f090002;
		public static final int dmm_olgid_sdk_sandbox_login_parse_failed = 0x7f090009;
		public static final int dmm_olgid_sdk_sandbox_login_password_hint = 0x7f090004;
		public static final int dmm_olgid_sdk_sandbox_login_save_id = 0x7f090003;
		public static final int dmm_olgid_sdk_sdk_version = 0x7f09000f;
		public static final int dmm_olgid_sdk_toast_already_registered = 0x7f09000d;
		public static final int dmm_olgid_sdk_toast_success_registered = 0x7f09000e;
		public static final int dmm_olgid_sdk_user_check_error_title = 0x7f090012;
		public static final int dmm_olgid_sdk_user_check_fatal_error = 0x7f090017;
		public static final int dmm_olgid_sdk_withdrawed_user = 0x7f090014;
		public static final int dmmopenauth_login_cancel_btn = 0x7f09001d;
		public static final int dmmopenauth_login_title = 0x7f09001c;
		public static final int error_network_message = 0x7f09001f;
		public static final int error_no_network_message = 0x7f090020;
		public static final int error_system_message = 0x7f09001e;
		public static final int fcm_fallback_notification_channel_label = 0x7f090021;
		public static final int firebase_database_url = 0x7f090037;
		public static final int ga_trackingId = 0x7f09003f;
		public static final int gcm_defaultSenderId = 0x7f090038;
		public static final int google_api_key = 0x7f09003b;
		public static final int google_app_id = 0x7f09003d;
		public static final int google_crash_reporting_api_key = 0x7f09003c;
		public static final int google_storage_bucket = 0x7f090039;
		public static final int hello_world = 0x7f090036;
		public static final int package_name = 0x7f090041;
		public static final int project_id = 0x7f09003a;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0001;
		public static final int AppTheme = 0x7f0a0002;
		public static final int UnityThemeSelector = 0x7f0a0003;
		public static final int dmm_olgid_sdk_sandbox_login = 0x7f0a0000;
	}

	public static final class xml {
		public static final int file_paths = 0x7f050000;
	}

	public static final class styleable {
		public static final int[] LoadingImageView;
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] SignInButton;
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;

		static {
			LoadingImageView = new int[] {
				R.attr.imageAspectRatioAdjust,
				R.attr.imageAspectRatio,
				R.attr.circleCrop
			};
			SignInButton = new int[] {
				R.attr.buttonSize,
				R.attr.colorScheme,
				R.attr.scopeUris
			};
		}
	}
}
