package com.system.khchange;

public final class R {
    private R() {}

    public static final class drawable {
        public static int bluetooth_con = 2131165306;
        public static int bluetooth_icon = 2131165307;
        public static int button_round = 2131165316;
        public static int button_round_green = 2131165317;
        public static int button_round_yellow = 2131165318;
        public static int ic_launcher_background = 2131165334;
        public static int ic_launcher_foreground = 2131165335;
        public static int no_internet = 2131165403;
        public static int printer = 2131165416;
        public static int printer_label = 2131165417;
        public static int printer_reciept = 2131165418;
        public static int usb_icon = 2131165422;

        private drawable() {}
    }

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034208;
        public static int md_theme_dark_onPrimaryContainer = 2131034805;
        public static int md_theme_dark_onSecondary = 2131034806;
        public static int md_theme_dark_onSurface = 2131034807;
        public static int md_theme_dark_primary = 2131034808;
        public static int md_theme_dark_primaryContainer = 2131034809;
        public static int md_theme_dark_secondary = 2131034810;
        public static int md_theme_dark_secondaryContainer = 2131034811;
        public static int md_theme_dark_surfaceVariant = 2131034812;
        public static int md_theme_light_error = 2131034813;
        public static int md_theme_light_errorContainer = 2131034814;
        public static int md_theme_light_onError = 2131034815;
        public static int md_theme_light_onErrorContainer = 2131034816;
        public static int md_theme_light_onPrimary = 2131034817;
        public static int md_theme_light_onPrimaryContainer = 2131034818;
        public static int md_theme_light_onSurface = 2131034819;
        public static int md_theme_light_primary = 2131034820;
        public static int md_theme_light_primaryContainer = 2131034821;
        public static int md_theme_light_surface = 2131034822;
        public static int md_theme_light_surfaceVariant = 2131034823;
        public static int md_theme_system = 2131034824;
        public static int white = 2131034906;

        private color() {}
    }

    public static final class id {
        public static int btn_app_setting = 2131230819;
        public static int btn_call_js = 2131230820;
        public static int btn_capture = 2131230821;
        public static int btn_hide_menu = 2131230822;
        public static int btn_load_list = 2131230823;
        public static int btn_print_test_receipt = 2131230824;
        public static int btn_save_setting = 2131230825;
        public static int btn_scan = 2131230826;
        public static int btn_set_label = 2131230827;
        public static int btn_set_reciept = 2131230828;
        public static int btn_show_manu = 2131230829;
        public static int btn_try_connect = 2131230830;
        public static int button = 2131230831;
        public static int button2 = 2131230832;
        public static int imageView3 = 2131230956;
        public static int imageView4 = 2131230957;
        public static int imageView5 = 2131230958;
        public static int img_printer_l = 2131230959;
        public static int img_printer_r = 2131230960;
        public static int label_page_error = 2131230973;
        public static int lb_printer_mac_l = 2131230976;
        public static int lb_printer_mac_r = 2131230977;
        public static int lb_printer_name_l = 2131230978;
        public static int lb_printer_name_r = 2131230979;
        public static int lb_printer_state_l = 2131230980;
        public static int lb_printer_state_r = 2131230981;
        public static int linear_app_v = 2131230988;
        public static int linear_label = 2131230989;
        public static int linear_layout_main = 2131230990;
        public static int linear_main = 2131230991;
        public static int linear_reciept = 2131230992;
        public static int linear_secound = 2131230993;
        public static int linear_setting_menu = 2131230994;
        public static int listview = 2131230997;
        public static int m_label_mac = 2131230999;
        public static int m_label_name = 2131231000;
        public static int m_recipt_mac = 2131231001;
        public static int m_recipt_name = 2131231002;
        public static int relat_layout = 2131231121;
        public static int scroll_no_internet = 2131231139;
        public static int scroll_secound_menu = 2131231140;
        public static int textView = 2131231214;
        public static int textView10 = 2131231215;
        public static int textView2 = 2131231216;
        public static int textView3 = 2131231217;
        public static int textView4 = 2131231218;
        public static int textView5 = 2131231219;
        public static int textView6 = 2131231220;
        public static int textView8 = 2131231221;
        public static int textView9 = 2131231222;
        public static int txt_bluetooh_mac_label = 2131231248;
        public static int txt_bluetooh_mac_reciept = 2131231249;
        public static int txt_bluetooth_name_label = 2131231250;
        public static int txt_bluetooth_name_reciept = 2131231251;
        public static int txt_con_type_label = 2131231252;
        public static int txt_con_type_reciept = 2131231253;
        public static int txt_form_mode = 2131231254;
        public static int txt_print_con_type = 2131231255;
        public static int txt_print_mac = 2131231256;
        public static int txt_print_name = 2131231257;
        public static int txt_printer_state = 2131231258;
        public static int txt_title = 2131231259;
        public static int webview_app = 2131231274;
        public static int webview_app_secound_screen = 2131231275;
        public static int webview_print = 2131231276;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_secondary_display = 2131427357;
        public static int list_bluetooth_item = 2131427374;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886081;
        public static int data_extraction_rules = 2131886082;
        public static int provider_paths = 2131886083;

        private xml() {}
    }

    public static final class style {
        public static int Base_Theme_khchange = 2131755128;
        public static int Theme_khchange = 2131755637;

        private style() {}
    }
}
