package com.lantetix.core;

public final class R {
  private R() {}

  public static final class color {
    public static int backgroundPrimary = 0x7f05001d;

    public static int backgroundPrimaryDark = 0x7f05001e;

    public static int backgroundSecondary = 0x7f05001f;

    public static int backgroundSecondaryDark = 0x7f050020;

    public static int background_primary = 0x7f050025;

    public static int background_secondary_dark = 0x7f050028;

    public static int black = 0x7f050029;

    public static int blue = 0x7f05002a;

    public static int blue_light = 0x7f05002b;

    public static int branding_primary = 0x7f05002c;

    public static int camera_hint_shadow = 0x7f05003e;

    public static int camtcAccent = 0x7f05003f;

    public static int camtcPrimary = 0x7f050040;

    public static int camtcSecondary = 0x7f050041;

    public static int colorAccent = 0x7f050048;

    public static int colorAccentDark = 0x7f050049;

    public static int colorAccentLight = 0x7f05004a;

    public static int colorButtonStartLight = 0x7f05004f;

    public static int colorPrimaryAlpha = 0x7f050050;

    public static int colorSecondary = 0x7f050052;

    public static int colorSecondaryDark = 0x7f050053;

    public static int colorWarning = 0x7f05005c;

    public static int colorWarningDark = 0x7f05005d;

    public static int defaultPrimary = 0x7f050089;

    public static int defaultSecondary = 0x7f05008a;

    public static int green = 0x7f0500b9;

    public static int green_dark = 0x7f0500ba;

    public static int green_light = 0x7f0500bb;

    public static int grey = 0x7f0500bc;

    public static int grey_dark = 0x7f0500bf;

    public static int grey_darker = 0x7f0500c0;

    public static int grey_light = 0x7f0500c1;

    public static int grey_lighter = 0x7f0500c2;

    public static int grey_lightest = 0x7f0500c3;

    public static int iconPrimary = 0x7f0500c7;

    public static int iconPrimaryDark = 0x7f0500c8;

    public static int iconSecondary = 0x7f0500c9;

    public static int iconSecondaryDark = 0x7f0500ca;

    public static int icon_primary = 0x7f0500cb;

    public static int pink = 0x7f050363;

    public static int red = 0x7f0504d4;

    public static int textButton = 0x7f0504e5;

    public static int textButtonDark = 0x7f0504e6;

    public static int textButtonSecondary = 0x7f0504e7;

    public static int textButtonSecondaryDark = 0x7f0504e8;

    public static int textPrimary = 0x7f0504ea;

    public static int textPrimaryDark = 0x7f0504eb;

    public static int textSecondary = 0x7f0504ec;

    public static int textSecondaryDark = 0x7f0504ed;

    public static int text_primary = 0x7f0504f2;

    public static int text_secondary = 0x7f0504f3;

    public static int transparent = 0x7f0504f6;

    public static int utAccent = 0x7f0504f7;

    public static int utAccentLight = 0x7f0504f8;

    public static int utPrimary = 0x7f0504f9;

    public static int utSecondary = 0x7f0504fa;

    public static int vaBGPrimary = 0x7f0504fb;

    public static int vaBGSecondary = 0x7f0504fc;

    public static int vaPrimary = 0x7f0504fd;

    public static int vaSecondary = 0x7f0504fe;

    public static int wawsdotPrimary = 0x7f050501;

    public static int wawsdotSecondary = 0x7f050502;

    public static int white = 0x7f050503;

    private color() {}
  }

  public static final class dimen {
    public static int bottom_sheet_collapsed = 0x7f060052;

    public static int bottom_sheet_expanded = 0x7f060053;

    public static int decorator = 0x7f060062;

    public static int dialog_btn_height = 0x7f060097;

    public static int dialog_btn_radius = 0x7f060098;

    public static int dialog_btn_spacing = 0x7f060099;

    public static int dialog_content_spacing = 0x7f06009a;

    public static int edge_l = 0x7f06009e;

    public static int edge_m = 0x7f06009f;

    public static int edge_s = 0x7f0600a0;

    public static int edge_xl = 0x7f0600a1;

    public static int edge_xs = 0x7f0600a2;

    public static int fab_margin = 0x7f0600aa;

    public static int len_camera_activity_checkmark_side = 0x7f0600b8;

    public static int len_camera_activity_ref_side = 0x7f0600b9;

    public static int len_rr_attachment = 0x7f0600bd;

    public static int len_rr_attachment_edge = 0x7f0600be;

    public static int main_action_h = 0x7f060244;

    public static int notation_width = 0x7f060330;

    public static int notation_width_l = 0x7f060331;

    public static int progress_l = 0x7f060352;

    public static int progress_s = 0x7f060353;

    public static int rect_btn_m_h = 0x7f060354;

    public static int rectangle_btn_m_h = 0x7f060356;

    public static int rectangle_image_l_h = 0x7f060357;

    public static int rectangle_image_l_w = 0x7f060358;

    public static int rectangle_image_list_h = 0x7f060359;

    public static int rectangle_image_list_w = 0x7f06035a;

    public static int rectangle_image_m_h = 0x7f06035b;

    public static int rectangle_image_m_w = 0x7f06035c;

    public static int rectangle_image_s_h = 0x7f06035d;

    public static int rectangle_image_s_w = 0x7f06035e;

    public static int rectangle_input_l_h = 0x7f06035f;

    public static int rectangle_input_m_h = 0x7f060360;

    public static int rectangle_input_s_h = 0x7f060361;

    public static int recycler_row_min_h = 0x7f060362;

    public static int round_btn_l = 0x7f060363;

    public static int round_btn_m = 0x7f060364;

    public static int round_btn_s = 0x7f060365;

    public static int round_btn_xl = 0x7f060366;

    public static int round_btn_xs = 0x7f060367;

    public static int round_idc_dot_m = 0x7f060368;

    public static int round_img_l = 0x7f060369;

    public static int round_img_m = 0x7f06036a;

    public static int round_img_s = 0x7f06036b;

    public static int round_img_xl = 0x7f06036c;

    public static int round_img_xs = 0x7f06036d;

    public static int side_menu_w = 0x7f06036e;

    public static int side_menu_w_l = 0x7f06036f;

    public static int slider_collapsed = 0x7f060370;

    public static int slider_expanded = 0x7f060371;

    public static int slider_width_min = 0x7f060372;

    public static int spinner_row_height = 0x7f060373;

    public static int spinner_width = 0x7f060374;

    public static int text_big_ass = 0x7f060379;

    public static int text_camera_message = 0x7f06037a;

    public static int text_dialog_btn_size = 0x7f06037b;

    public static int text_dialog_car_size = 0x7f06037c;

    public static int text_dialog_content_size = 0x7f06037d;

    public static int text_dialog_title_size = 0x7f06037e;

    public static int text_l = 0x7f06037f;

    public static int text_laf = 0x7f060380;

    public static int text_m = 0x7f060381;

    public static int text_s = 0x7f060387;

    public static int text_title_l = 0x7f06038b;

    public static int text_title_l1 = 0x7f06038c;

    public static int text_title_m = 0x7f06038d;

    public static int text_title_m1 = 0x7f06038e;

    public static int text_title_s = 0x7f06038f;

    public static int text_title_xl = 0x7f060390;

    public static int text_xs = 0x7f060392;

    public static int toolbar_top_h = 0x7f060393;

    public static int toolbar_top_h_land = 0x7f060394;

    private dimen() {}
  }

  public static final class drawable {
    public static int bg_round_solid = 0x7f07008a;

    public static int bg_toast = 0x7f070091;

    public static int btn_border = 0x7f070093;

    public static int btn_border_done = 0x7f070095;

    public static int btn_border_green = 0x7f070096;

    public static int btn_border_tipsheet = 0x7f070099;

    public static int btn_round_border = 0x7f0700a3;

    public static int congrats = 0x7f0700bb;

    public static int congrats_land = 0x7f0700bc;

    public static int custom_rectangle = 0x7f0700bd;

    public static int dialog_background = 0x7f0700c4;

    public static int drop = 0x7f0700c6;

    public static int ic_arrow_back_black = 0x7f0700cc;

    public static int ic_baseline_add_24 = 0x7f0700ce;

    public static int ic_camera_black = 0x7f0700d8;

    public static int ic_check = 0x7f0700de;

    public static int ic_check_mark = 0x7f0700e0;

    public static int ic_checkmark = 0x7f0700e1;

    public static int ic_checkmark_in_circle = 0x7f0700e2;

    public static int ic_close_black = 0x7f0700e6;

    public static int ic_flash_white = 0x7f0700f9;

    public static int ic_marker_gift = 0x7f07010a;

    public static int ic_marker_gift_eligible = 0x7f07010b;

    public static int ic_marker_gift_granted = 0x7f07010c;

    public static int ic_marker_gift_rejected = 0x7f07010d;

    public static int ic_marker_gift_unqualify = 0x7f07010e;

    public static int ic_marker_parking = 0x7f07010f;

    public static int ic_marker_parking_eligible = 0x7f070110;

    public static int ic_marker_parking_granted = 0x7f070111;

    public static int ic_marker_parking_rejected = 0x7f070112;

    public static int ic_marker_parking_unqualify = 0x7f070113;

    public static int ic_marker_road = 0x7f070114;

    public static int ic_marker_road_eligible = 0x7f070115;

    public static int ic_marker_road_eligible_ca = 0x7f070116;

    public static int ic_marker_road_granted = 0x7f070117;

    public static int ic_marker_road_granted_ca = 0x7f070118;

    public static int ic_marker_road_rejected = 0x7f070119;

    public static int ic_marker_road_unqualify = 0x7f07011a;

    public static int ic_marker_road_unqualify_ca = 0x7f07011b;

    public static int ic_occupancy_icon = 0x7f070126;

    public static int ic_road = 0x7f070138;

    public static int ic_side_menu = 0x7f07013e;

    public static int ic_switch_camera_new = 0x7f070144;

    public static int ic_switch_camera_white = 0x7f070145;

    public static int input_background = 0x7f070153;

    public static int spinner_border = 0x7f0701b6;

    public static int tipsheet_video = 0x7f0701c3;

    private drawable() {}
  }

  public static final class id {
    public static int FirstFragment = 0x7f080005;

    public static int SecondFragment = 0x7f08000d;

    public static int act_camera_bottom_container = 0x7f080033;

    public static int act_camera_flash_btn = 0x7f080034;

    public static int act_camera_hint = 0x7f080035;

    public static int act_camera_preview_container = 0x7f080036;

    public static int act_camera_preview_overlay = 0x7f080037;

    public static int act_camera_preview_texture = 0x7f080038;

    public static int act_camera_processing = 0x7f080039;

    public static int act_camera_processing_icon = 0x7f08003a;

    public static int act_camera_references_container = 0x7f08003b;

    public static int act_camera_references_pics = 0x7f08003c;

    public static int act_camera_topbar = 0x7f08003d;

    public static int act_camera_topbar_close = 0x7f08003e;

    public static int act_camera_topbar_swap = 0x7f08003f;

    public static int act_tipsheet_done = 0x7f080040;

    public static int act_tipsheet_recycler = 0x7f080041;

    public static int act_tipsheet_title = 0x7f080042;

    public static int act_tipsheet_topbar = 0x7f080043;

    public static int action_FirstFragment_to_SecondFragment = 0x7f080048;

    public static int action_SecondFragment_to_FirstFragment = 0x7f080049;

    public static int activity_rc_attachment_desc = 0x7f08005d;

    public static int activity_rc_attachment_label = 0x7f08005e;

    public static int activity_rc_attachment_recycler = 0x7f08005f;

    public static int activity_rc_comments = 0x7f080060;

    public static int activity_rc_comments_label = 0x7f080061;

    public static int activity_rc_desc = 0x7f080062;

    public static int activity_rc_icon = 0x7f080063;

    public static int activity_rc_title = 0x7f080064;

    public static int activity_rc_topbar_btn_left = 0x7f080065;

    public static int activity_rc_topbar_text_right = 0x7f080066;

    public static int activity_rc_topbar_title = 0x7f080067;

    public static int btnDone = 0x7f08008e;

    public static int btnSubmitTop = 0x7f08008f;

    public static int btn_submit = 0x7f080093;

    public static int button_first = 0x7f080095;

    public static int button_ok = 0x7f080096;

    public static int button_second = 0x7f080097;

    public static int cell_label_text_editable_label = 0x7f0800cc;

    public static int cell_label_text_editable_value = 0x7f0800cd;

    public static int cell_rc_attachment_action = 0x7f08010b;

    public static int cell_rc_attachment_content = 0x7f08010c;

    public static int cell_tipsheet_item_card = 0x7f08012f;

    public static int cell_tipsheet_item_img = 0x7f080130;

    public static int cell_tipsheet_item_text = 0x7f080131;

    public static int cell_topbar_btn_left = 0x7f080132;

    public static int cell_topbar_btn_right = 0x7f080133;

    public static int cell_topbar_text_right = 0x7f080134;

    public static int cell_topbar_title = 0x7f080135;

    public static int checkbox_1 = 0x7f080149;

    public static int checkbox_2 = 0x7f08014a;

    public static int checkbox_3 = 0x7f08014b;

    public static int checkbox_4 = 0x7f08014c;

    public static int custom_toast_image = 0x7f080168;

    public static int custom_toast_message = 0x7f080169;

    public static int dialog_camera_ismatch_next = 0x7f080185;

    public static int dialog_camera_ismatch_next_msg = 0x7f080186;

    public static int dialog_camera_ismatch_previous_msg = 0x7f080187;

    public static int dialog_camera_not_match_container = 0x7f080188;

    public static int dialog_camera_not_match_desc = 0x7f080189;

    public static int dialog_camera_unmatch_left = 0x7f08018a;

    public static int dialog_camera_unmatch_message = 0x7f08018b;

    public static int dialog_camera_unmatch_middle = 0x7f08018c;

    public static int dialog_camera_unmatch_multiple_container = 0x7f08018d;

    public static int dialog_camera_unmatch_multiple_desc = 0x7f08018e;

    public static int dialog_camera_unmatch_multiple_dismiss = 0x7f08018f;

    public static int dialog_camera_unmatch_multiple_retry = 0x7f080190;

    public static int dialog_camera_unmatch_right = 0x7f080191;

    public static int dialog_processing_progress = 0x7f0801aa;

    public static int dialog_request_credit_content = 0x7f0801ab;

    public static int dialog_request_credit_heading = 0x7f0801ac;

    public static int etDescription = 0x7f0801df;

    public static int etHint = 0x7f0801e0;

    public static int fab = 0x7f0801e4;

    public static int frag_camera_hybrid_close = 0x7f080205;

    public static int frag_camera_hybrid_close_btn = 0x7f080206;

    public static int frag_camera_hybrid_close_timeout = 0x7f080207;

    public static int frag_camera_hybrid_detect_count = 0x7f080208;

    public static int frag_camera_hybrid_detect_count_icon = 0x7f080209;

    public static int frag_camera_hybrid_detect_count_text = 0x7f08020a;

    public static int frag_camera_hybrid_flash_btn = 0x7f08020b;

    public static int frag_camera_hybrid_frontal_flash = 0x7f08020c;

    public static int frag_camera_hybrid_mid_message = 0x7f08020d;

    public static int frag_camera_hybrid_overlay = 0x7f08020e;

    public static int frag_camera_hybrid_preview = 0x7f08020f;

    public static int frag_camera_hybrid_process = 0x7f080210;

    public static int frag_camera_hybrid_processing = 0x7f080211;

    public static int frag_camera_hybrid_references = 0x7f080212;

    public static int frag_camera_hybrid_shutter = 0x7f080213;

    public static int frag_camera_hybrid_swap = 0x7f080214;

    public static int frag_camera_hybrid_title = 0x7f080215;

    public static int frag_change_pwd_scroll = 0x7f080226;

    public static int frag_change_pwd_topbar = 0x7f080228;

    public static int frag_main_map_combined = 0x7f0802a7;

    public static int image1 = 0x7f080373;

    public static int image2 = 0x7f080374;

    public static int ivImage = 0x7f080386;

    public static int linearLayout = 0x7f080396;

    public static int ll = 0x7f080399;

    public static int llOccupants = 0x7f08039c;

    public static int llToolbar = 0x7f08039d;

    public static int llTopbar = 0x7f08039e;

    public static int ll_face_options = 0x7f08039f;

    public static int llc = 0x7f0803a0;

    public static int nav_graph = 0x7f0803e4;

    public static int nav_host_fragment_content_failed_questions = 0x7f0803e7;

    public static int progressBar = 0x7f080430;

    public static int rb_no_1 = 0x7f080439;

    public static int rb_no_2 = 0x7f08043a;

    public static int rb_no_3 = 0x7f08043b;

    public static int rb_no_4 = 0x7f08043c;

    public static int rb_yes_1 = 0x7f08043d;

    public static int rb_yes_2 = 0x7f08043e;

    public static int rb_yes_3 = 0x7f08043f;

    public static int rb_yes_4 = 0x7f080440;

    public static int rl = 0x7f08044a;

    public static int rlLayout = 0x7f080451;

    public static int rlTop = 0x7f080454;

    public static int spinnerOccupants = 0x7f080488;

    public static int sv = 0x7f08049f;

    public static int text = 0x7f0804b1;

    public static int textview_first = 0x7f0804c1;

    public static int textview_second = 0x7f0804c2;

    public static int toastImage = 0x7f0804c7;

    public static int toastLayout = 0x7f0804c8;

    public static int toolbar = 0x7f0804ca;

    public static int tvCarName = 0x7f0804d9;

    public static int tvDescribeExp = 0x7f0804df;

    public static int tvDescription = 0x7f0804e0;

    public static int tvMatch = 0x7f0804e4;

    public static int tvNote = 0x7f0804e5;

    public static int tvOccupants = 0x7f0804e8;

    public static int tvSubtitle = 0x7f0804ec;

    public static int tvTitle = 0x7f0804ee;

    public static int tvTrips = 0x7f0804f0;

    public static int tv_ques1 = 0x7f0804f3;

    public static int tv_ques2 = 0x7f0804f4;

    public static int tv_ques3 = 0x7f0804f5;

    public static int tv_ques4 = 0x7f0804f6;

    public static int tv_sub_question2 = 0x7f0804f7;

    public static int videoView = 0x7f080501;

    private id() {}
  }

  public static final class layout {
    public static int activity_congrats = 0x7f0b001d;

    public static int activity_failed = 0x7f0b001f;

    public static int activity_failed_questions = 0x7f0b0020;

    public static int activity_request_credit = 0x7f0b0021;

    public static int activity_request_credit_questions = 0x7f0b0022;

    public static int activity_rf_camera = 0x7f0b0023;

    public static int activity_rf_tipsheet = 0x7f0b0024;

    public static int activity_verification_questions = 0x7f0b0026;

    public static int cell_request_credit_attachment = 0x7f0b005c;

    public static int cell_tipsheet_item = 0x7f0b0065;

    public static int cell_topbar = 0x7f0b0066;

    public static int cell_topbar_request = 0x7f0b0067;

    public static int circular_processing = 0x7f0b006a;

    public static int content_failed_questions = 0x7f0b006b;

    public static int custom_toast = 0x7f0b006d;

    public static int dialog_camera_ismatch_sdk = 0x7f0b0086;

    public static int dialog_camera_not_match = 0x7f0b0087;

    public static int dialog_camera_unmatch_multiple_sdk = 0x7f0b0089;

    public static int dialog_camera_unmatch_sdk = 0x7f0b008a;

    public static int dialog_request_credit_form = 0x7f0b0092;

    public static int dialog_video = 0x7f0b0099;

    public static int fragment_first = 0x7f0b00a8;

    public static int fragment_rf_camera = 0x7f0b00c0;

    public static int fragment_second = 0x7f0b00c4;

    public static int mirror_images_dialog = 0x7f0b00e8;

    public static int simple_spinner_dropdown = 0x7f0b0123;

    public static int spinner_text = 0x7f0b0124;

    public static int toast_custom = 0x7f0b0126;

    private layout() {}
  }

  public static final class navigation {
    public static int nav_graph = 0x7f0f0001;

    private navigation() {}
  }

  public static final class raw {
    public static int amplify_d = 0x7f110000;

    public static int amplify_p = 0x7f110001;

    public static int video = 0x7f11000d;

    private raw() {}
  }

  public static final class string {
    public static int first_fragment_label = 0x7f120067;

    public static int lorem_ipsum = 0x7f120077;

    public static int next = 0x7f12011a;

    public static int previous = 0x7f12012d;

    public static int sdk_font = 0x7f120135;

    public static int second_fragment_label = 0x7f12013b;

    public static int title_activity_failed_questions = 0x7f120147;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f130010;

    public static int Base_Theme_Rideflagandroid30 = 0x7f13007e;

    public static int Checkbox = 0x7f130129;

    public static int DialogDayTheme = 0x7f13012f;

    public static int DialogNightTheme = 0x7f130130;

    public static int DialogTextL = 0x7f130131;

    public static int DialogTextM = 0x7f130132;

    public static int DialogTextS = 0x7f130133;

    public static int DialogTheme = 0x7f130134;

    public static int NoAnimation = 0x7f13014e;

    public static int RadioButton = 0x7f130163;

    public static int Theme_Rideflagandroid30 = 0x7f13029e;

    public static int spinnerDropDownItemStyle = 0x7f130499;

    public static int spinnerItemStyle = 0x7f13049a;

    private style() {}
  }
}
