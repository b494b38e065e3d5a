package com.xiaomi.miplay.source.mediaserver;

public final class R {
    public static final class layout {
    public static final int activity_device_list = 2130968576;
    public static final int preference_group_without_view = 2130968578;
    public static final int wifi_display_options = 2130968580;
    public static final int dnd_radiobuttonwitharrow_widget = 2130968577;
    public static final int two_buttons_panel = 2130968579;
    public static final int wifi_display_preference = 2130968581;
    }
    public static final class mipmap {
    public static final int ic_launcher = 2130903040;
    public static final int notification = 2130903041;
    }
    public static final class string {
        public static final int app_name = 2131099648;
        public static final int noti_projection_status_desc_on = 2131099650;
        public static final int noti_projection_status_title = 2131099649;
        public static final int prjection_title = 2131099651;
        public static final int cancel = 2131099680;
        public static final int media_status_error = 2131099654;
        public static final int media_status_starting = 2131099655;
        public static final int media_status_started = 2131099656;
        public static final int media_status_stopping = 2131099657;
        public static final int media_status_stopped = 2131099658;
        public static final int search_for_devices = 2131099652;
        public static final int wifi_display_certification_heading = 2131099671;
        public static final int wifi_display_details = 2131099666;
        public static final int wifi_display_enable_menu_item = 2131099660;
        public static final int wifi_display_no_devices_found = 2131099661;
        public static final int wifi_display_status_connecting = 2131099662;
        public static final int wifi_display_status_connected = 2131099663;
        public static final int wifi_display_status_in_use = 2131099664;
        public static final int wifi_display_status_not_available = 2131099665;
        public static final int wifi_display_options_forget = 2131099668;
        public static final int wifi_display_options_name = 2131099670;
        public static final int wifi_display_options_done = 2131099669;
        public static final int wifi_display_options_title = 2131099667;
        public static final int wifi_display_session_info = 2131099672;
        public static final int wifi_display_listen_mode = 2131099673;
        public static final int wifi_display_pause = 2131099675;
        public static final int wifi_display_resume = 2131099676;
        public static final int wifi_display_wps_config = 2131099677;
        public static final int wifi_display_listen_channel = 2131099678;
        public static final int wifi_display_operating_channel = 2131099679;
        public static final int enable_wifi_title = 2131099681;
        public static final int enable_wifi_message = 2131099682;
        public static final int enable_wifi_btn = 2131099683;
        public static final int wifi_display_autonomous_go = 2131099674;
        public static final int media_feature_projection = 2131099653;
    }

    public static final class id {
        public static final int name = 2131296260;
        public static final int right_button = 2131296259;
        public static final int left_button = 2131296258;
        public static final int deviceDetails = 2131296262;
        public static final int divider = 2131296261;
        public static final int right_arrow = 2131296257;
        public static final int fragment_container = 2131296256;
    }

    public static final class drawable {
    public static final int action_button_search_disable_v7 = 2130837504;
    public static final int action_button_search_pressed_v7 = 2130837510;
    public static final int action_button_search_normal_anim_v8 = 2130837507;
    public static final int action_button_search_normal_v8 = 2130837509;
    public static final int action_button_search_disable_v8 = 2130837505;
    public static final int ic_bt_config = 2130837514;
    public static final int action_button_search_pressed_v8 = 2130837511;
    public static final int action_button_search_normal_v7 = 2130837508;
    public static final int action_button_search_v7 = 2130837512;
    public static final int action_button_search_v8 = 2130837513;
    public static final int action_button_search_normal_anim_v7 = 2130837506;
    public static final int nav_divider = 2130837515;
    }

    public static final class xml {
    public static final int device_list = 2131034112;
    }

    public static final class dimen {
    public static final int preference_sublevel_margin = 2131165184;
    }

    public static final class style {
    public static final int AppTheme = 2131230720;
    }

    public static final class attr {
    }

}
