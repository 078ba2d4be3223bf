package jp.co.weltalin.android.yjtop;

public final class R {

    public static final class anim {
        public static final int browser_close_enter = 2130968576;
        public static final int browser_close_exit = 2130968577;
        public static final int browser_open_enter = 2130968578;
        public static final int browser_open_exit = 2130968579;
        public static final int common_login_activity_close_enter = 2130968580;
        public static final int common_login_activity_close_exit = 2130968581;
        public static final int common_login_activity_open_enter = 2130968582;
        public static final int common_login_activity_open_exit = 2130968583;
        public static final int enter_from_left = 2130968584;
        public static final int enter_from_right = 2130968585;
        public static final int exit_to_left = 2130968586;
        public static final int exit_to_right = 2130968587;
        public static final int push_left_out = 2130968588;
        public static final int push_right_in = 2130968589;
        public static final int toptab_search_fade_in = 2130968590;
        public static final int toptab_search_fade_in_bg = 2130968591;
        public static final int toptab_search_fade_out = 2130968592;
        public static final int ycb_dialog_enter = 2130968593;
        public static final int ycb_dialog_exit = 2130968594;
        public static final int ycb_title_bar_enter = 2130968595;
        public static final int ycb_title_bar_exit = 2130968596;
        public static final int yja_home_bottom_up = 2130968597;
        public static final int yja_home_deleteitem = 2130968598;
        public static final int yja_home_folder_close = 2130968599;
        public static final int yja_home_folder_open_enter_trans_bottom = 2130968600;
        public static final int yja_home_folder_open_enter_trans_top = 2130968601;
        public static final int yja_home_folder_open_exit_trans_bottom = 2130968602;
        public static final int yja_home_folder_open_exit_trans_top = 2130968603;
        public static final int yja_home_icon_drag_end = 2130968604;
        public static final int yja_home_icon_drag_start = 2130968605;
        public static final int yja_home_icon_scale_out = 2130968606;
        public static final int yja_home_icon_swing = 2130968607;
        public static final int yja_home_module_close_exit = 2130968608;
        public static final int yja_home_module_drag_start = 2130968609;
        public static final int yja_home_module_open_enter = 2130968610;
        public static final int yja_home_top_down = 2130968611;
        public static final int yja_list_close_enter = 2130968612;
        public static final int yja_list_close_exit = 2130968613;
        public static final int yja_list_open_enter = 2130968614;
        public static final int yja_list_open_exit = 2130968615;
        public static final int yja_minibrowser_close_enter = 2130968616;
        public static final int yja_minibrowser_close_exit = 2130968617;
        public static final int yja_minibrowser_open_enter = 2130968618;
        public static final int yja_minibrowser_open_exit = 2130968619;
    }

    public static final class animator {
        public static final int toptab_slide_inout_x = 2131034112;
    }

    public static final class array {
        public static final int active_time_array = 2131427329;
        public static final int common_hour_picker_array = 2131427330;
        public static final int common_min_picker_array = 2131427331;
        public static final int common_quick_time_picker_array = 2131427332;
        public static final int dialog_menu_bookmark_longclick = 2131427333;
        public static final int dialog_menu_folder_longclick = 2131427334;
        public static final int pref_browsapp_plugin_entries = 2131427335;
        public static final int pref_browsapp_plugin_values = 2131427336;
        public static final int pref_content_plugins_choices = 2131427337;
        public static final int pref_content_plugins_values = 2131427338;
        public static final int pref_default_text_encoding_choices = 2131427339;
        public static final int pref_default_text_encoding_values = 2131427340;
        public static final int pref_default_zoom_choices = 2131427341;
        public static final int pref_fortune_entries = 2131427342;
        public static final int pref_fortune_entry_values = 2131427343;
        public static final int pref_hour_picker_array = 2131427344;
        public static final int pref_mail_app_cooperation_status_entries = 2131427345;
        public static final int pref_mail_app_cooperation_status_values = 2131427346;
        public static final int pref_min_picker_array = 2131427347;
        public static final int pref_notification_period_entries = 2131427348;
        public static final int pref_notification_period_values = 2131427349;
        public static final int pref_refresh_period_entries = 2131427350;
        public static final int pref_refresh_period_values = 2131427351;
        public static final int pref_text_size_choices = 2131427352;
        public static final int pref_topics_notification_type_entries = 2131427353;
        public static final int pref_topics_notification_type_values = 2131427354;
        public static final int pref_tv_lineup_location_names = 2131427355;
        public static final int pref_tv_lineup_location_values = 2131427356;
        public static final int pref_wgt_color_entries = 2131427357;
        public static final int pref_wgt_color_values = 2131427358;
        public static final int pref_wgt_period_entries = 2131427359;
        public static final int pref_wgt_period_values = 2131427360;
        public static final int sports_optin_items = 2131427361;
        public static final int toptab_home_pim_npb_status = 2131427328;
        public static final int weekday = 2131427362;
        public static final int weekday_eng = 2131427363;
        public static final int weekday_eng_short = 2131427364;
        public static final int weekday_eng_short_capital = 2131427365;
        public static final int weekday_short = 2131427366;
        public static final int ycb_lock_screen_state_values = 2131427367;
        public static final int ycb_pref_text_size_values = 2131427368;
        public static final int yja_pref_default_zoom_values = 2131427369;
    }

    public static final class attr {
        public static final int adSize = 2130771971;
        public static final int adSizes = 2130771972;
        public static final int adUnitId = 2130771973;
        public static final int appTheme = 2130772016;
        public static final int buttonBarButtonStyle = 2130771975;
        public static final int buttonBarStyle = 2130771974;
        public static final int buyButtonAppearance = 2130772023;
        public static final int buyButtonHeight = 2130772020;
        public static final int buyButtonText = 2130772022;
        public static final int buyButtonWidth = 2130772021;
        public static final int cacheColorHint = 2130772004;
        public static final int cameraBearing = 2130771980;
        public static final int cameraTargetLat = 2130771981;
        public static final int cameraTargetLng = 2130771982;
        public static final int cameraTilt = 2130771983;
        public static final int cameraZoom = 2130771984;
        public static final int circleCrop = 2130771978;
        public static final int columnWidth = 2130772012;
        public static final int common_icon = 2130772031;
        public static final int drawSelectorOnTop = 2130772000;
        public static final int environment = 2130772017;
        public static final int fastScrollEnabled = 2130772005;
        public static final int fragmentMode = 2130772019;
        public static final int fragmentStyle = 2130772018;
        public static final int gravity = 2130771968;
        public static final int gridViewStyle = 2130771969;
        public static final int horizontalSpacing = 2130772009;
        public static final int imageAspectRatio = 2130771977;
        public static final int imageAspectRatioAdjust = 2130771976;
        public static final int listSelector = 2130771999;
        public static final int liteMode = 2130771985;
        public static final int mapType = 2130771979;
        public static final int maskedWalletDetailsBackground = 2130772026;
        public static final int maskedWalletDetailsButtonBackground = 2130772028;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130772027;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130772025;
        public static final int maskedWalletDetailsLogoImageType = 2130772030;
        public static final int maskedWalletDetailsLogoTextColor = 2130772029;
        public static final int maskedWalletDetailsTextAppearance = 2130772024;
        public static final int numColumns = 2130772014;
        public static final int numRows = 2130772015;
        public static final int priceChange = 2130771998;
        public static final int rowHeight = 2130772013;
        public static final int scrollDirectionLandscape = 2130772008;
        public static final int scrollDirectionPortrait = 2130772007;
        public static final int scrollingCache = 2130772002;
        public static final int showIcon = 2130771996;
        public static final int smoothScrollbar = 2130772006;
        public static final int stackFromBottom = 2130772001;
        public static final int state_visited = 2130771970;
        public static final int stretchMode = 2130772011;
        public static final int title = 2130771997;
        public static final int transcriptMode = 2130772003;
        public static final int uiCompass = 2130771986;
        public static final int uiMapToolbar = 2130771994;
        public static final int uiRotateGestures = 2130771987;
        public static final int uiScrollGestures = 2130771988;
        public static final int uiTiltGestures = 2130771989;
        public static final int uiZoomControls = 2130771990;
        public static final int uiZoomGestures = 2130771991;
        public static final int useViewLifecycle = 2130771992;
        public static final int verticalSpacing = 2130772010;
        public static final int yesNoPreferenceStyle = 2130771995;
        public static final int zOrderOnTop = 2130771993;
    }

    public static final class bool {
        public static final int toptab_home_image_campaign_top_use_smaller = 2131492864;
        public static final int toptab_home_image_campaign_use_smaller = 2131492865;
        public static final int toptab_home_notice_separate = 2131492866;
    }
}
