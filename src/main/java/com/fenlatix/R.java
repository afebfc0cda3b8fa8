package com.fenlatix;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130771974;
        public static final int circleCrop = 2130771973;
        public static final int colorScheme = 2130771975;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
        public static final int scopeUris = 2130771976;
    }

    public static final class color {
        public static final int adback = 2131165184;
        public static final int black = 2131165185;
        public static final int common_google_signin_btn_text_dark = 2131165200;
        public static final int common_google_signin_btn_text_dark_default = 2131165186;
        public static final int common_google_signin_btn_text_dark_disabled = 2131165187;
        public static final int common_google_signin_btn_text_dark_focused = 2131165188;
        public static final int common_google_signin_btn_text_dark_pressed = 2131165189;
        public static final int common_google_signin_btn_text_light = 2131165201;
        public static final int common_google_signin_btn_text_light_default = 2131165190;
        public static final int common_google_signin_btn_text_light_disabled = 2131165191;
        public static final int common_google_signin_btn_text_light_focused = 2131165192;
        public static final int common_google_signin_btn_text_light_pressed = 2131165193;
        public static final int common_google_signin_btn_tint = 2131165202;
        public static final int poi_panel_bg = 2131165194;
        public static final int red = 2131165195;
        public static final int separator = 2131165196;
        public static final int transparent = 2131165197;
        public static final int transparent_panel_bg = 2131165198;
        public static final int white = 2131165199;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837504;
        public static final int common_google_signin_btn_icon_dark = 2130837505;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837506;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837507;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837508;
        public static final int common_google_signin_btn_icon_disabled = 2130837509;
        public static final int common_google_signin_btn_icon_light = 2130837510;
        public static final int common_google_signin_btn_icon_light_focused = 2130837511;
        public static final int common_google_signin_btn_icon_light_normal = 2130837512;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837513;
        public static final int common_google_signin_btn_text_dark = 2130837514;
        public static final int common_google_signin_btn_text_dark_focused = 2130837515;
        public static final int common_google_signin_btn_text_dark_normal = 2130837516;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837517;
        public static final int common_google_signin_btn_text_disabled = 2130837518;
        public static final int common_google_signin_btn_text_light = 2130837519;
        public static final int common_google_signin_btn_text_light_focused = 2130837520;
        public static final int common_google_signin_btn_text_light_normal = 2130837521;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837522;
        public static final int eye348 = 2130837523;
        public static final int googleg_disabled_color_18 = 2130837524;
        public static final int googleg_standard_color_18 = 2130837525;
        public static final int gps348 = 2130837526;
        public static final int gps348green = 2130837527;
        public static final int handle3120 = 2130837528;
        public static final int ic_launcher = 2130837529;
        public static final int menu348 = 2130837530;
        public static final int minus340 = 2130837531;
        public static final int north348 = 2130837532;
        public static final int osm348 = 2130837533;
        public static final int osm3489 = 2130837534;
        public static final int osm_mq348 = 2130837535;
        public static final int pan348 = 2130837536;
        public static final int plus340 = 2130837537;
        public static final int search348 = 2130837538;
    }

    public static final class id {
        public static final int adView = 2131361803;
        public static final int adjust_height = 2131361792;
        public static final int adjust_width = 2131361793;
        public static final int alignNorthButton = 2131361810;
        public static final int auto = 2131361798;
        public static final int bottomFiller = 2131361822;
        public static final int bottomLayout = 2131361816;
        public static final int buildings_quantifier_label = 2131361834;
        public static final int content = 2131361818;
        public static final int dark = 2131361799;
        public static final int drawer = 2131361817;
        public static final int handle = 2131361819;
        public static final int icon_only = 2131361795;
        public static final int light = 2131361800;
        public static final int locateButton = 2131361805;
        public static final int mapProviderMapNikRadioButton = 2131361826;
        public static final int mapProviderMapSurferRadioButton = 2131361825;
        public static final int mapProviderRadioSelector = 2131361824;
        public static final int menuButton = 2131361808;
        public static final int menu_clear_route = 2131361840;
        public static final int menu_credits = 2131361838;
        public static final int menu_exit = 2131361841;
        public static final int menu_settings = 2131361839;
        public static final int minusButton = 2131361813;
        public static final int naviSurfaceView = 2131361801;
        public static final int navigationModeButton = 2131361814;
        public static final int none = 2131361794;
        public static final int osmButton = 2131361815;
        public static final int plusButton = 2131361812;
        public static final int poiButtonsLayout = 2131361821;
        public static final int rightLayout = 2131361809;
        public static final int routeModeBicycleRadioButton = 2131361830;
        public static final int routeModeCarRadioButton = 2131361829;
        public static final int routeModePedestrianRadioButton = 2131361831;
        public static final int routeModeRadioSelector = 2131361828;
        public static final int searchBox = 2131361806;
        public static final int searchButton = 2131361807;
        public static final int separator = 2131361820;
        public static final int settings_display_buildings = 2131361835;
        public static final int settings_display_trees = 2131361836;
        public static final int settings_note = 2131361837;
        public static final int settings_objects_lodscale_seekbar = 2131361833;
        public static final int standard = 2131361796;
        public static final int textView2 = 2131361832;
        public static final int textView23 = 2131361823;
        public static final int textView244 = 2131361827;
        public static final int topLayout = 2131361804;
        public static final int wide = 2131361797;
        public static final int zoomControlsLayout = 2131361811;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230720;
    }

    public static final class layout {
        public static final int activity_navigator = 2130903040;
        public static final int dialog_settings = 2130903041;
        public static final int poi_info = 2130903042;
    }

    public static final class menu {
        public static final int activity_navigator = 2131296256;
    }

    public static final class raw {
        public static final int branch_summer2 = 2130968576;
        public static final int branch_summer3 = 2130968577;
        public static final int gouraud_fragment_shader = 2130968578;
        public static final int gouraud_vertex_shader = 2130968579;
        public static final int icons = 2130968580;
        public static final int icons2 = 2130968581;
        public static final int iconstest = 2130968582;
        public static final int iconstest2 = 2130968583;
        public static final int marker64 = 2130968584;
        public static final int menuaccomodations80 = 2130968585;
        public static final int menuaccomodations80active = 2130968586;
        public static final int menuatm80 = 2130968587;
        public static final int menuatm80active = 2130968588;
        public static final int menubakery80 = 2130968589;
        public static final int menubakery80active = 2130968590;
        public static final int menubus80 = 2130968591;
        public static final int menubus80active = 2130968592;
        public static final int menucinema80 = 2130968593;
        public static final int menucinema80active = 2130968594;
        public static final int menucoffee80 = 2130968595;
        public static final int menucoffee80active = 2130968596;
        public static final int menudoctors80 = 2130968597;
        public static final int menudoctors80active = 2130968598;
        public static final int menudrink80 = 2130968599;
        public static final int menudrink80active = 2130968600;
        public static final int menufood80 = 2130968601;
        public static final int menufood80active = 2130968602;
        public static final int menugas80 = 2130968603;
        public static final int menugas80active = 2130968604;
        public static final int menuhealthcare80 = 2130968605;
        public static final int menuhealthcare80active = 2130968606;
        public static final int menuinfo80 = 2130968607;
        public static final int menuinfo80active = 2130968608;
        public static final int menumuseum80 = 2130968609;
        public static final int menumuseum80active = 2130968610;
        public static final int menuparking80 = 2130968611;
        public static final int menuparking80active = 2130968612;
        public static final int menupharmacy80 = 2130968613;
        public static final int menupharmacy80active = 2130968614;
        public static final int menupost80 = 2130968615;
        public static final int menupost80active = 2130968616;
        public static final int menupublic80 = 2130968617;
        public static final int menupublic80active = 2130968618;
        public static final int menureligion80 = 2130968619;
        public static final int menureligion80active = 2130968620;
        public static final int menuschool80 = 2130968621;
        public static final int menuschool80active = 2130968622;
        public static final int menusport80 = 2130968623;
        public static final int menusport80active = 2130968624;
        public static final int menusupermarket80 = 2130968625;
        public static final int menusupermarket80active = 2130968626;
        public static final int menutaxi80 = 2130968627;
        public static final int menutaxi80active = 2130968628;
        public static final int menutoilets80 = 2130968629;
        public static final int menutoilets80active = 2130968630;
        public static final int menutrain80 = 2130968631;
        public static final int menutrain80active = 2130968632;
        public static final int palmtex = 2130968633;
        public static final int palmtex2 = 2130968634;
        public static final int phong_fragment_shader = 2130968635;
        public static final int phong_vertex_shader = 2130968636;
        public static final int poi_fragment_shader = 2130968637;
        public static final int poi_vertex_shader = 2130968638;
        public static final int simplefrag = 2130968639;
        public static final int simplevert = 2130968640;
        public static final int tree1 = 2130968641;
        public static final int tree2 = 2130968642;
        public static final int tree3 = 2130968643;
        public static final int tree4 = 2130968644;
    }

    public static final class string {
        public static final int about = 2131034139;
        public static final int ads_removed = 2131034140;
        public static final int app_name = 2131034141;
        public static final int app_name_free = 2131034142;
        public static final int arrived_at_destination = 2131034143;
        public static final int bicycle = 2131034144;
        public static final int building_provider = 2131034145;
        public static final int button_cancel = 2131034146;
        public static final int button_close = 2131034147;
        public static final int button_exit = 2131034148;
        public static final int button_no = 2131034149;
        public static final int button_okay = 2131034150;
        public static final int button_route = 2131034151;
        public static final int button_settings = 2131034152;
        public static final int button_yes = 2131034153;
        public static final int buy_osg_maps = 2131034154;
        public static final int call_number = 2131034155;
        public static final int car = 2131034156;
        public static final int close = 2131034157;
        public static final int connection_to_map_server_slow = 2131034158;
        public static final int data = 2131034159;
        public static final int do_you_want_to_exit_this_app = 2131034160;
        public static final int done = 2131034161;
        public static final int email = 2131034162;
        public static final int error = 2131034163;
        public static final int evaluation_copy = 2131034164;
        public static final int expired = 2131034165;
        public static final int facebook = 2131034166;
        public static final int geocoder = 2131034167;
        public static final int google_plus = 2131034168;
        public static final int gps_not_enabled = 2131034169;
        public static final int gps_settings = 2131034170;
        public static final int left = 2131034171;
        public static final int loading_ad = 2131034172;
        public static final int map_provider = 2131034173;
        public static final int menu_clear_route = 2131034174;
        public static final int menu_credits = 2131034175;
        public static final int menu_exit = 2131034176;
        public static final int menu_settings = 2131034177;
        public static final int menu_settings_buildings_and_objects = 2131034178;
        public static final int menu_settings_buildings_and_objects_few = 2131034179;
        public static final int menu_settings_buildings_and_objects_lots_of = 2131034180;
        public static final int menu_settings_buildings_and_objects_many = 2131034181;
        public static final int menu_settings_buildings_and_objects_moderate = 2131034182;
        public static final int menu_settings_buildings_and_objects_very_few = 2131034183;
        public static final int menu_settings_display_buildings = 2131034184;
        public static final int menu_settings_display_trees = 2131034185;
        public static final int menu_settings_map_provider = 2131034186;
        public static final int menu_settings_note = 2131034187;
        public static final int menu_settings_route_mode = 2131034188;
        public static final int menu_settings_title = 2131034189;
        public static final int menu_upgrade = 2131034190;
        public static final int open_link = 2131034191;
        public static final int pedestrian = 2131034192;
        public static final int phone = 2131034193;
        public static final int places_provider = 2131034194;
        public static final int poi_accom = 2131034195;
        public static final int poi_bakery = 2131034196;
        public static final int poi_bus = 2131034197;
        public static final int poi_coffee = 2131034198;
        public static final int poi_doctor = 2131034199;
        public static final int poi_drink = 2131034200;
        public static final int poi_entert = 2131034201;
        public static final int poi_food = 2131034202;
        public static final int poi_fuel = 2131034203;
        public static final int poi_grocery = 2131034204;
        public static final int poi_hospital = 2131034205;
        public static final int poi_info = 2131034206;
        public static final int poi_money = 2131034207;
        public static final int poi_museum = 2131034208;
        public static final int poi_parking = 2131034209;
        public static final int poi_pharmacy = 2131034210;
        public static final int poi_post = 2131034211;
        public static final int poi_public = 2131034212;
        public static final int poi_religion = 2131034213;
        public static final int poi_school = 2131034214;
        public static final int poi_sport = 2131034215;
        public static final int poi_taxi = 2131034216;
        public static final int poi_toilet = 2131034217;
        public static final int poi_train = 2131034218;
        public static final int recalculating_route = 2131034219;
        public static final int routing_provider = 2131034220;
        public static final int search = 2131034221;
        public static final int send_email = 2131034222;
        public static final int sorry_nothing_found = 2131034223;
        public static final int supported_by = 2131034224;
        public static final int trial_period_expired = 2131034225;
        public static final int trial_period_expired_msg = 2131034226;
        public static final int upgrade_msg = 2131034227;
        public static final int upgrade_title = 2131034228;
        public static final int web = 2131034229;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int SearchBoxStyle = 2131099650;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{2130771971, 2130771972, 2130771973};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[]{2130771974, 2130771975, 2130771976};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
