package com.lanravik;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 0x7f060045;

    public static int ic_launcher_background = 0x7f0600b0;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_images_applehealthapp = 0x7f080080;

    public static int assets_images_aspiration_both = 0x7f080081;

    public static int assets_images_aspiration_or = 0x7f080082;

    public static int assets_images_bb_assistant_screen = 0x7f080083;

    public static int assets_images_bb_astrobot = 0x7f080084;

    public static int assets_images_bb_challenge = 0x7f080085;

    public static int assets_images_bb_cowboy = 0x7f080086;

    public static int assets_images_bb_crying = 0x7f080087;

    public static int assets_images_bb_custom_goals = 0x7f080088;

    public static int assets_images_bb_facetime = 0x7f080089;

    public static int assets_images_bb_gift = 0x7f08008a;

    public static int assets_images_bb_glasses = 0x7f08008b;

    public static int assets_images_bb_grad = 0x7f08008c;

    public static int assets_images_bb_gym = 0x7f08008d;

    public static int assets_images_bb_happy = 0x7f08008e;

    public static int assets_images_bb_headphones = 0x7f08008f;

    public static int assets_images_bb_high_five = 0x7f080090;

    public static int assets_images_bb_privacy = 0x7f080091;

    public static int assets_images_bb_running = 0x7f080092;

    public static int assets_images_bb_scarf = 0x7f080093;

    public static int assets_images_bb_screentime = 0x7f080094;

    public static int assets_images_bb_sleeping = 0x7f080095;

    public static int assets_images_bb_super_horizontal = 0x7f080096;

    public static int assets_images_bb_super_vertical = 0x7f080097;

    public static int assets_images_bb_sweatband = 0x7f080098;

    public static int assets_images_bb_talking = 0x7f080099;

    public static int assets_images_bb_vamp = 0x7f08009a;

    public static int assets_images_bb_winking = 0x7f08009b;

    public static int assets_images_bb_workout = 0x7f08009c;

    public static int assets_images_bbbustfair = 0x7f08009d;

    public static int assets_images_bbbustgood = 0x7f08009e;

    public static int assets_images_bbbustpoor = 0x7f08009f;

    public static int assets_images_bbotasleep = 0x7f0800a0;

    public static int assets_images_bbotdancing = 0x7f0800a1;

    public static int assets_images_bbotfistbump = 0x7f0800a2;

    public static int assets_images_bbotjoy = 0x7f0800a3;

    public static int assets_images_bbotpushnotifs = 0x7f0800a4;

    public static int assets_images_bbotsleeping = 0x7f0800a5;

    public static int assets_images_bbotsmiling = 0x7f0800a6;

    public static int assets_images_bbotsupervertical = 0x7f0800a7;

    public static int assets_images_bbotsuperverticalnoshadow = 0x7f0800a8;

    public static int assets_images_bbotwalking = 0x7f0800a9;

    public static int assets_images_better_you_splash_logo = 0x7f0800aa;

    public static int assets_images_betterbotbust = 0x7f0800ab;

    public static int assets_images_betterbotconfettiframe04 = 0x7f0800ac;

    public static int assets_images_betterbotdualaspiration = 0x7f0800ad;

    public static int assets_images_betterbotlocation = 0x7f0800ae;

    public static int assets_images_betterbotpointing = 0x7f0800af;

    public static int assets_images_betterbotwarning = 0x7f0800b0;

    public static int assets_images_betteryouapp = 0x7f0800b1;

    public static int assets_images_betteryouicon = 0x7f0800b2;

    public static int assets_images_bookwormcolor = 0x7f0800b3;

    public static int assets_images_bookwormgrey = 0x7f0800b4;

    public static int assets_images_buddyfivechallengescolor = 0x7f0800b5;

    public static int assets_images_buddyfivechallengesgrey = 0x7f0800b6;

    public static int assets_images_buddytenchallengescolor = 0x7f0800b7;

    public static int assets_images_buddytenchallengesgrey = 0x7f0800b8;

    public static int assets_images_challengercolor = 0x7f0800b9;

    public static int assets_images_challengergrey = 0x7f0800ba;

    public static int assets_images_confetti = 0x7f0800bb;

    public static int assets_images_firstchallengecolor = 0x7f0800bc;

    public static int assets_images_firstchallengegrey = 0x7f0800bd;

    public static int assets_images_fistbumpconnect = 0x7f0800be;

    public static int assets_images_fistbumpinitial = 0x7f0800bf;

    public static int assets_images_fitbitlogo = 0x7f0800c0;

    public static int assets_images_garminlogo = 0x7f0800c1;

    public static int assets_images_giftcards_mixed = 0x7f0800c2;

    public static int assets_images_goals_screen = 0x7f0800c3;

    public static int assets_images_googlefitapp = 0x7f0800c4;

    public static int assets_images_googlelogo = 0x7f0800c5;

    public static int assets_images_health_connect_logo = 0x7f0800c6;

    public static int assets_images_hibernatecolor = 0x7f0800c7;

    public static int assets_images_hibernategrey = 0x7f0800c8;

    public static int assets_images_iconbackarrowwhite = 0x7f0800c9;

    public static int assets_images_iconnextarrowwhite = 0x7f0800ca;

    public static int assets_images_iconrecommitted = 0x7f0800cb;

    public static int assets_images_igraphic = 0x7f0800cc;

    public static int assets_images_illochallengebuddy = 0x7f0800cd;

    public static int assets_images_illogoingout = 0x7f0800ce;

    public static int assets_images_illogym = 0x7f0800cf;

    public static int assets_images_illohitpause = 0x7f0800d0;

    public static int assets_images_illokeepgoing = 0x7f0800d1;

    public static int assets_images_illolearning = 0x7f0800d2;

    public static int assets_images_illolibrary = 0x7f0800d3;

    public static int assets_images_illolightbulb = 0x7f0800d4;

    public static int assets_images_illomeditating = 0x7f0800d5;

    public static int assets_images_illoplaceofworship = 0x7f0800d6;

    public static int assets_images_illoreading = 0x7f0800d7;

    public static int assets_images_illosleep = 0x7f0800d8;

    public static int assets_images_illospiritualactivities = 0x7f0800d9;

    public static int assets_images_illostayintouch = 0x7f0800da;

    public static int assets_images_illostepslarge = 0x7f0800db;

    public static int assets_images_illoweekinreview = 0x7f0800dc;

    public static int assets_images_marathonercolor = 0x7f0800dd;

    public static int assets_images_marathonergrey = 0x7f0800de;

    public static int assets_images_meditationcolor = 0x7f0800df;

    public static int assets_images_meditationgrey = 0x7f0800e0;

    public static int assets_images_onboardingcolor = 0x7f0800e1;

    public static int assets_images_onboardinggrey = 0x7f0800e2;

    public static int assets_images_onboardingrewardcolor = 0x7f0800e3;

    public static int assets_images_onboardingrewardgrey = 0x7f0800e4;

    public static int assets_images_permission_fit_bg = 0x7f0800e5;

    public static int assets_images_permission_location_bg = 0x7f0800e6;

    public static int assets_images_planeta = 0x7f0800e7;

    public static int assets_images_planetb = 0x7f0800e8;

    public static int assets_images_planetc = 0x7f0800e9;

    public static int assets_images_profile_screen = 0x7f0800ea;

    public static int assets_images_provenresults = 0x7f0800eb;

    public static int assets_images_sleep_notification = 0x7f0800ec;

    public static int assets_images_socialitecolor = 0x7f0800ed;

    public static int assets_images_socialitegrey = 0x7f0800ee;

    public static int assets_images_spiritualitycolor = 0x7f0800ef;

    public static int assets_images_spiritualitygrey = 0x7f0800f0;

    public static int assets_images_starfielda = 0x7f0800f1;

    public static int assets_images_starfieldb = 0x7f0800f2;

    public static int assets_images_starfieldc = 0x7f0800f3;

    public static int assets_images_testimonials = 0x7f0800f4;

    public static int assets_images_thirdchallengecolor = 0x7f0800f5;

    public static int assets_images_thirdchallengegrey = 0x7f0800f6;

    public static int assets_images_thumbgroup = 0x7f0800f7;

    public static int assets_images_travelercolor = 0x7f0800f8;

    public static int assets_images_travelergrey = 0x7f0800f9;

    public static int ic_launcher_monochrome = 0x7f080192;

    public static int ic_notification = 0x7f08019a;

    public static int node_modules_reactnativecalendars_src_calendar_img_next = 0x7f080241;

    public static int node_modules_reactnativecalendars_src_calendar_img_previous = 0x7f080242;

    public static int node_modules_reactnativecalendars_src_img_down = 0x7f080243;

    public static int node_modules_reactnativecalendars_src_img_up = 0x7f080244;

    public static int node_modules_reactnativefloatinglabelinput_src_assets_make_invisible_black = 0x7f080245;

    public static int node_modules_reactnativefloatinglabelinput_src_assets_make_invisible_white = 0x7f080246;

    public static int node_modules_reactnativefloatinglabelinput_src_assets_make_visible_black = 0x7f080247;

    public static int node_modules_reactnativefloatinglabelinput_src_assets_make_visible_white = 0x7f080248;

    public static int node_modules_reactnativegoogleplacesautocomplete_images_powered_by_google_on_white = 0x7f080249;

    public static int node_modules_reactnativeradar_dist_ui_back = 0x7f08024a;

    public static int node_modules_reactnativeradar_dist_ui_close = 0x7f08024b;

    public static int node_modules_reactnativeradar_dist_ui_maplogo = 0x7f08024c;

    public static int node_modules_reactnativeradar_dist_ui_marker = 0x7f08024d;

    public static int node_modules_reactnativeradar_dist_ui_radarlogo = 0x7f08024e;

    public static int node_modules_reactnativeradar_dist_ui_search = 0x7f08024f;

    public static int node_modules_reactnativeratings_dist_images_airbnbstar = 0x7f080250;

    public static int node_modules_reactnativeratings_dist_images_airbnbstarselected = 0x7f080251;

    public static int node_modules_reactnativeratings_dist_images_bell = 0x7f080252;

    public static int node_modules_reactnativeratings_dist_images_heart = 0x7f080253;

    public static int node_modules_reactnativeratings_dist_images_rocket = 0x7f080254;

    public static int node_modules_reactnativeratings_dist_images_star = 0x7f080255;

    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f080256;

    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f080257;

    public static int node_modules_rnemojikeyboard_src_assets_funnel_funnel = 0x7f080258;

    public static int node_modules_rnemojikeyboard_src_assets_icons_backspace = 0x7f080259;

    public static int node_modules_rnemojikeyboard_src_assets_icons_ban = 0x7f08025a;

    public static int node_modules_rnemojikeyboard_src_assets_icons_clock = 0x7f08025b;

    public static int node_modules_rnemojikeyboard_src_assets_icons_close = 0x7f08025c;

    public static int node_modules_rnemojikeyboard_src_assets_icons_flag = 0x7f08025d;

    public static int node_modules_rnemojikeyboard_src_assets_icons_football = 0x7f08025e;

    public static int node_modules_rnemojikeyboard_src_assets_icons_lightbulb = 0x7f08025f;

    public static int node_modules_rnemojikeyboard_src_assets_icons_pizza = 0x7f080260;

    public static int node_modules_rnemojikeyboard_src_assets_icons_plane = 0x7f080261;

    public static int node_modules_rnemojikeyboard_src_assets_icons_questionmark = 0x7f080262;

    public static int node_modules_rnemojikeyboard_src_assets_icons_search = 0x7f080263;

    public static int node_modules_rnemojikeyboard_src_assets_icons_smile = 0x7f080264;

    public static int node_modules_rnemojikeyboard_src_assets_icons_trees = 0x7f080265;

    public static int node_modules_rnemojikeyboard_src_assets_icons_users = 0x7f080266;

    public static int rn_edit_text_material = 0x7f08027c;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0b004f;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_foreground = 0x7f0f0001;

    public static int ic_launcher_round = 0x7f0f0002;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f120023;

    public static int app_scheme = 0x7f120024;

    public static int background_geolocation_api_key = 0x7f120026;

    public static int branch_live_key = 0x7f12002e;

    public static int branch_live_secret = 0x7f12002f;

    public static int branch_test_key = 0x7f120030;

    public static int branch_test_secret = 0x7f120031;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120059;

    public static int default_web_client_id = 0x7f120074;

    public static int firebase_database_url = 0x7f1200b3;

    public static int gcm_defaultSenderId = 0x7f1200b4;

    public static int geofence_transition_dwell = 0x7f1200b5;

    public static int geofence_transition_entered = 0x7f1200b6;

    public static int geofence_transition_exited = 0x7f1200b7;

    public static int google_android_key = 0x7f1200b8;

    public static int google_api_key = 0x7f1200b9;

    public static int google_app_id = 0x7f1200ba;

    public static int google_crash_reporting_api_key = 0x7f1200bb;

    public static int google_places_api_key = 0x7f1200bc;

    public static int google_storage_bucket = 0x7f1200bd;

    public static int intercom__key = 0x7f1200c7;

    public static int intercom_id_key = 0x7f120165;

    public static int pathsense_events = 0x7f12033b;

    public static int project_id = 0x7f12033f;

    public static int unknown_geofence_transition = 0x7f120368;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f13000b;

    public static int DatePickerTheme = 0x7f130122;
  }
}
