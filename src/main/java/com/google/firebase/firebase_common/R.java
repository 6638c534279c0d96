package com.google.firebase.firebase_common;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130771971;
        public static final int circleCrop = 2130771970;
        public static final int colorScheme = 2130771972;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
        public static final int scopeUris = 2130771973;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 2131492864;
        public static final int ga_reportUncaughtExceptions = 2131492865;
    }
    public static final class color {
        public static final int black = 2131165185;
        public static final int common_google_signin_btn_text_dark = 2131165201;
        public static final int common_google_signin_btn_text_dark_default = 2131165193;
        public static final int common_google_signin_btn_text_dark_disabled = 2131165194;
        public static final int common_google_signin_btn_text_dark_focused = 2131165195;
        public static final int common_google_signin_btn_text_dark_pressed = 2131165196;
        public static final int common_google_signin_btn_text_light = 2131165202;
        public static final int common_google_signin_btn_text_light_default = 2131165197;
        public static final int common_google_signin_btn_text_light_disabled = 2131165198;
        public static final int common_google_signin_btn_text_light_focused = 2131165199;
        public static final int common_google_signin_btn_text_light_pressed = 2131165200;
        public static final int common_google_signin_btn_tint = 2131165203;
        public static final int dmm_olgid_sdk_sandbox_red = 2131165192;
        public static final int drawerGray = 2131165187;
        public static final int listBgHover = 2131165189;
        public static final int listWhiteBg = 2131165188;
        public static final int normaltext = 2131165191;
        public static final int red = 2131165184;
        public static final int white = 2131165186;
        public static final int whitetextHover = 2131165190;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
        public static final int dmm_olgid_sdk_sandbox_login_announce_margin = 2131230723;
        public static final int dmm_olgid_sdk_sandbox_login_announce_padding = 2131230724;
        public static final int dmm_olgid_sdk_sandbox_login_announce_text_size = 2131230725;
        public static final int dmm_olgid_sdk_sandbox_login_area_vertical_margin = 2131230731;
        public static final int dmm_olgid_sdk_sandbox_login_button_bottom_margin = 2131230734;
        public static final int dmm_olgid_sdk_sandbox_login_button_horizontal_margin = 2131230732;
        public static final int dmm_olgid_sdk_sandbox_login_button_top_margin = 2131230733;
        public static final int dmm_olgid_sdk_sandbox_login_copyright_bottom_margin = 2131230735;
        public static final int dmm_olgid_sdk_sandbox_login_copyright_top_margin = 2131230736;
        public static final int dmm_olgid_sdk_sandbox_login_id_horizontal_margin = 2131230726;
        public static final int dmm_olgid_sdk_sandbox_login_id_text_size = 2131230728;
        public static final int dmm_olgid_sdk_sandbox_login_id_vertical_margin = 2131230727;
        public static final int dmm_olgid_sdk_sandbox_login_password_text_size = 2131230730;
        public static final int dmm_olgid_sdk_sandbox_login_password_vertical_margin = 2131230729;
        public static final int dmm_olgid_sdk_sandbox_login_text_size = 2131230722;
    }
    public static final class drawable {
        public static final int app_icon = 2130837504;
        public static final int bg_dialog_detail = 2130837505;
        public static final int btn_ancel = 2130837506;
        public static final int common_full_open_on_phone = 2130837507;
        public static final int common_google_signin_btn_icon_dark = 2130837508;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837509;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837510;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837511;
        public static final int common_google_signin_btn_icon_disabled = 2130837512;
        public static final int common_google_signin_btn_icon_light = 2130837513;
        public static final int common_google_signin_btn_icon_light_focused = 2130837514;
        public static final int common_google_signin_btn_icon_light_normal = 2130837515;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837516;
        public static final int common_google_signin_btn_text_dark = 2130837517;
        public static final int common_google_signin_btn_text_dark_focused = 2130837518;
        public static final int common_google_signin_btn_text_dark_normal = 2130837519;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837520;
        public static final int common_google_signin_btn_text_disabled = 2130837521;
        public static final int common_google_signin_btn_text_light = 2130837522;
        public static final int common_google_signin_btn_text_light_focused = 2130837523;
        public static final int common_google_signin_btn_text_light_normal = 2130837524;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837525;
        public static final int dmm_olgid_sdk_sandbox_background_line_shadow = 2130837526;
        public static final int dmm_olgid_sdk_sandbox_background_login_area = 2130837527;
        public static final int dmm_olgid_sdk_sandbox_button_login = 2130837528;
        public static final int dmm_olgid_sdk_sandbox_button_login_selected = 2130837529;
        public static final int dmm_olgid_sdk_sandbox_button_login_unselected = 2130837530;
        public static final int dmm_olgid_sdk_sandbox_checkbox_background = 2130837531;
        public static final int dmm_olgid_sdk_sandbox_copyright = 2130837532;
        public static final int dmm_olgid_sdk_sandbox_login_checkbox_off = 2130837533;
        public static final int dmm_olgid_sdk_sandbox_login_checkbox_on = 2130837534;
        public static final int dmmopenauth_cancel_btn_state = 2130837535;
        public static final int googleg_disabled_color_18 = 2130837536;
        public static final int googleg_standard_color_18 = 2130837537;
        public static final int ic_launcher = 2130837538;
        public static final int ic_plusone_medium_off_client = 2130837539;
        public static final int ic_plusone_small_off_client = 2130837540;
        public static final int ic_plusone_standard_off_client = 2130837541;
        public static final int ic_plusone_tall_off_client = 2130837542;
        public static final int title_background = 2130837543;
        public static final int title_close_button = 2130837544;
        public static final int unity_static_splash = 2130837545;
    }
    public static final class id {
        public static final int adjust_height = 2131558400;
        public static final int adjust_width = 2131558401;
        public static final int auto = 2131558406;
        public static final int btn2 = 2131558417;
        public static final int btn_close = 2131558429;
        public static final int cancel = 2131558418;
        public static final int close_btn_fragment = 2131558446;
        public static final int contents_area = 2131558444;
        public static final int dark = 2131558407;
        public static final int dmm_olgid_sdk_fragment_activity_cancel = 2131558433;
        public static final int dmm_olgid_sdk_fragment_activity_title = 2131558432;
        public static final int dmm_olgid_sdk_fragment_activity_title_layout = 2131558430;
        public static final int dmm_olgid_sdk_fragment_base = 2131558434;
        public static final int dmm_olgid_sdk_sandbox_login_announce = 2131558435;
        public static final int dmm_olgid_sdk_sandbox_login_button = 2131558440;
        public static final int dmm_olgid_sdk_sandbox_login_button_area = 2131558439;
        public static final int dmm_olgid_sdk_sandbox_login_checkbox_save_id = 2131558437;
        public static final int dmm_olgid_sdk_sandbox_login_copyright = 2131558442;
        public static final int dmm_olgid_sdk_sandbox_login_id = 2131558436;
        public static final int dmm_olgid_sdk_sandbox_login_line_shadow = 2131558441;
        public static final int dmm_olgid_sdk_sandbox_login_password = 2131558438;
        public static final int dmm_olgid_sdk_title_progress = 2131558431;
        public static final int dmm_olgid_sdk_webview = 2131558443;
        public static final int dmm_register_fragment_base = 2131558448;
        public static final int fragment_activity_cancel = 2131558413;
        public static final int fragment_activity_title = 2131558412;
        public static final int fragment_activity_title_layout = 2131558410;
        public static final int fragment_base = 2131558414;
        public static final int gps_popup = 2131558426;
        public static final int icon_only = 2131558403;
        public static final int light = 2131558408;
        public static final int login_base_screen = 2131558415;
        public static final int login_fragment_area = 2131558419;
        public static final int login_register_title = 2131558421;
        public static final int login_title = 2131558416;
        public static final int none = 2131558402;
        public static final int register_base = 2131558423;
        public static final int register_base_screen = 2131558409;
        public static final int register_cancel = 2131558422;
        public static final int register_title_layout = 2131558420;
        public static final int standard = 2131558404;
        public static final int title_holder = 2131558424;
        public static final int title_layout = 2131558427;
        public static final int title_progress = 2131558411;
        public static final int txt_title = 2131558428;
        public static final int web_view = 2131558425;
        public static final int webview = 2131558445;
        public static final int webview_full_screen = 2131558447;
        public static final int wide = 2131558405;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131427328;
    }
    public static final class layout {
        public static final int activity_fragment_base = 2130968576;
        public static final int activity_login_full_screen = 2130968577;
        public static final int activity_login_register = 2130968578;
        public static final int activity_main = 2130968579;
        public static final int activity_web_view = 2130968580;
        public static final int an_google_play_layouts = 2130968581;
        public static final int common_title_bar = 2130968582;
        public static final int dmm_olgid_sdk_activity_fragment_base = 2130968583;
        public static final int dmm_olgid_sdk_fragment_sandbox_login = 2130968584;
        public static final int dmm_olgid_sdk_fragment_webview = 2130968585;
        public static final int fragment_login = 2130968586;
        public static final int fragment_login_full_screen = 2130968587;
        public static final int fragment_register = 2130968588;
        public static final int fragment_webview = 2130968589;
    }
    public static final class mipmap {
        public static final int app_icon = 2130903040;
        public static final int ic_launcher = 2130903041;
        public static final int push_icon = 2130903042;
    }
    public static final class raw {
        public static final int application_key = 2131099648;
        public static final int cacert_develop = 2131099649;
        public static final int cacert_one_time = 2131099650;
        public static final int cacert_staging = 2131099651;
    }
    public static final class string {
        public static final int achievement__ = 2131296337;
        public static final int achievement__120_ = 2131296327;
        public static final int achievement__220_ = 2131296328;
        public static final int achievement__320_ = 2131296329;
        public static final int achievement__420_ = 2131296330;
        public static final int achievement__520_ = 2131296331;
        public static final int achievement___ = 2131296338;
        public static final int achievement___1 = 2131296332;
        public static final int achievement___2 = 2131296333;
        public static final int achievement___3 = 2131296334;
        public static final int achievement___4 = 2131296335;
        public static final int achievement___5 = 2131296336;
        public static final int achievement______1 = 2131296322;
        public static final int achievement______2 = 2131296323;
        public static final int achievement______3 = 2131296324;
        public static final int achievement______4 = 2131296325;
        public static final int achievement______5 = 2131296326;
        public static final int action_settings = 2131296309;
        public static final int app_id = 2131296320;
        public static final int app_name = 2131296308;
        public static final int common_google_play_services_enable_button = 2131296291;
        public static final int common_google_play_services_enable_text = 2131296292;
        public static final int common_google_play_services_enable_title = 2131296293;
        public static final int common_google_play_services_install_button = 2131296294;
        public static final int common_google_play_services_install_text = 2131296295;
        public static final int common_google_play_services_install_title = 2131296296;
        public static final int common_google_play_services_notification_channel_name = 2131296297;
        public static final int common_google_play_services_notification_ticker = 2131296298;
        public static final int common_google_play_services_unknown_issue = 2131296290;
        public static final int common_google_play_services_unsupported_text = 2131296299;
        public static final int common_google_play_services_update_button = 2131296300;
        public static final int common_google_play_services_update_text = 2131296301;
        public static final int common_google_play_services_update_title = 2131296302;
        public static final int common_google_play_services_updating_text = 2131296303;
        public static final int common_google_play_services_wear_update_text = 2131296304;
        public static final int common_open_on_phone = 2131296305;
        public static final int common_signin_button_text = 2131296306;
        public static final int common_signin_button_text_long = 2131296307;
        public static final int default_web_client_id = 2131296318;
        public static final int dmm_olgid_sdk_activity_title_register_profile = 2131296272;
        public static final int dmm_olgid_sdk_already_register_profile = 2131296275;
        public static final int dmm_olgid_sdk_black_status_user = 2131296277;
        public static final int dmm_olgid_sdk_cannot_get_application_info = 2131296278;
        public static final int dmm_olgid_sdk_close = 2131296273;
        public static final int dmm_olgid_sdk_logical_error_title = 2131296283;
        public static final int dmm_olgid_sdk_login_title = 2131296267;
        public static final int dmm_olgid_sdk_network_error_body = 2131296282;
        public static final int dmm_olgid_sdk_network_error_title = 2131296280;
        public static final int dmm_olgid_sdk_network_status_error = 2131296281;
        public static final int dmm_olgid_sdk_register_title = 2131296268;
        public static final int dmm_olgid_sdk_sandbox_login_activity_title = 2131296256;
        public static final int dmm_olgid_sdk_sandbox_login_announce = 2131296257;
        public static final int dmm_olgid_sdk_sandbox_login_button_alternative = 2131296261;
        public static final int dmm_olgid_sdk_sandbox_login_connecting = 2131296263;
        public static final int dmm_olgid_sdk_sandbox_login_connection_failed = 2131296264;
        public static final int dmm_olgid_sdk_sandbox_login_copyright = 2131296262;
        public static final int dmm_olgid_sdk_sandbox_login_grade_error = 2131296266;
        public static final int dmm_olgid_sdk_sandbox_login_id_hint = 2131296258;
        public static final int dmm_olgid_sdk_sandbox_login_parse_failed = 2131296265;
        public static final int dmm_olgid_sdk_sandbox_login_password_hint = 2131296260;
        public static final int dmm_olgid_sdk_sandbox_login_save_id = 2131296259;
        public static final int dmm_olgid_sdk_sdk_version = 2131296271;
        public static final int dmm_olgid_sdk_toast_already_registered = 2131296269;
        public static final int dmm_olgid_sdk_toast_success_registered = 2131296270;
        public static final int dmm_olgid_sdk_user_check_error_title = 2131296274;
        public static final int dmm_olgid_sdk_user_check_fatal_error = 2131296279;
        public static final int dmm_olgid_sdk_withdrawed_user = 2131296276;
        public static final int dmmopenauth_login_cancel_btn = 2131296285;
        public static final int dmmopenauth_login_title = 2131296284;
        public static final int error_network_message = 2131296287;
        public static final int error_no_network_message = 2131296288;
        public static final int error_system_message = 2131296286;
        public static final int fcm_fallback_notification_channel_label = 2131296289;
        public static final int firebase_database_url = 2131296311;
        public static final int ga_trackingId = 2131296319;
        public static final int gcm_defaultSenderId = 2131296312;
        public static final int google_api_key = 2131296315;
        public static final int google_app_id = 2131296317;
        public static final int google_crash_reporting_api_key = 2131296316;
        public static final int google_storage_bucket = 2131296313;
        public static final int hello_world = 2131296310;
        public static final int package_name = 2131296321;
        public static final int project_id = 2131296314;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131361793;
        public static final int AppTheme = 2131361794;
        public static final int UnityThemeSelector = 2131361795;
        public static final int dmm_olgid_sdk_sandbox_login = 2131361792;
    }
    public static final class xml {
        public static final int file_paths = 2131034112;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int[] SignInButton = { 0x7f010003, 0x7f010004, 0x7f010005 };
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
