package com.valvalio.ayplus;

public final class R {
    public static final class anim {
        /**  Animation to push the activity to the left  */
        public static int push_left_out=0x7f040000;
        /**  Animation to push the activity to the right  */
        public static int push_right_in=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        /**  Color for aygame listview divider.  */
        public static int aygame_list_divider_color=0x7f060008;
        /**  Color for aygame background.  */
        public static int aygame_background_color=0x7f060009;
        /**  Color for aygame background pressed color.  */
        public static int aygame_background_color_press=0x7f06000a;
        /**  Color for aygame title background.  */
        public static int aygame_title_background_color=0x7f06000b;
        /**  Color for aygame title font.  */
        public static int aygame_title_font_color=0x7f06000c;
        /**  Color for aygame title line below the title.  */
        public static int aygame_title_line_color=0x7f06000d;
        /**  Color for aygame leaderboard item font.  */
        public static int aygame_lb_item_font_color=0x7f06000e;
        /**  Color for aygame tab background color.  */
        public static int aygame_tab_background_color=0x7f06000f;
        /**  Color for aygame tab name font color.  */
        public static int aygame_tab_name_color=0x7f060010;
        /**  Color for aygame tab name font color when press.  */
        public static int aygame_tab_press_name_color=0x7f060011;
        /**  Color for aygame socre item name color.  */
        public static int aygame_score_item_name_color=0x7f060013;
        /**  Color for aygame socre item value color.  */
        public static int aygame_score_item_value_color=0x7f060014;
        /**  Color for aygame socre item rank color.  */
        public static int aygame_score_item_rank_color=0x7f060015;
        public static int aygame_score_item_owner_bg_color=0x7f060016;
        public static int aygame_tab_grayline_color=0x7f060012;
        public static int aygame_myscore_item_name_color=0x7f060017;
        /**  Color for aygame my score item title color.  */
        public static int aygame_myscore_item_title_color=0x7f060018;
        /**  Color for aygame my score item value color.  */
        public static int aygame_myscore_item_value_color=0x7f060019;
        /**  Color for aygame my score item line color.  */
        public static int aygame_myscore_item_grayline_color=0x7f06001a;
        /**  Color for aygame my score item rank color.  */
        public static int aygame_myscore_item_rank_color=0x7f06001b;
        /**  Color for achivement item name color.  */
        public static int aygame_am_item_name_color=0x7f06001c;
        /**  Color for achivement item description color.  */
        public static int aygame_am_item_description_color=0x7f06001d;
        /**  Color for achivement item lock font color.  */
        public static int aygame_am_item_lock_font_color=0x7f06001e;
        /**  Color for achivement item protress pie chart color.  */
        public static int aygame_am_item_progresspie_color=0x7f06001f;
        /**  Color for achivement header item description color.  */
        public static int aygame_am_header_item_description_color=0x7f060020;
        /**  Color for achivement header item progressbar color.  */
        public static int aygame_am_header_item_progressbar_color=0x7f060021;
        public static int aygame_error_text_color=0x7f060022;
        public static int aygame_retry_text_color=0x7f060023;
        /**  Color for error message  */
        public static int error_message=0x7f060000;
        public static int transparent=0x7f060001;
        /**  Color for menu item selected arrow image.  */
        public static int menu_arrow_left=0x7f060002;
        /**  Color for menu item selected arrow image.  */
        public static int menu_arrow_right=0x7f060003;
        public static int menu_normal=0x7f060004;
        public static int menu_selected=0x7f060005;
        public static int menu_pressed=0x7f060006;
        public static int menu_focused=0x7f060007;
        /**  Color for ayhook list background.  */
        public static int ayhook_list_bg_color=0x7f060026;
        /**  Color for ayhook login title background.  */
        public static int ayhook_title_bg_color=0x7f060024;
        /**  Color for ayhook login title font.  */
        public static int ayhook_title_text_color=0x7f060025;
        /**  Color for ayhook listview text.  */
        public static int ayhook_list_text_color=0x7f060027;
        /**  Color for ayhook listview text selected.  */
        public static int ayhook_list_selected_color=0x7f060028;
        /**  Color for ayhook listview text pressed.  */
        public static int ayhook_list_pressed_color=0x7f060029;
        /**  Color for ayhook listview text focused.  */
        public static int ayhook_list_focused_color=0x7f06002a;
        /**  Color for ayhook listview divider.  */
        public static int ayhook_list_divider_color=0x7f06002b;
        public static int bill_background_color=0x7f06002d;
        /**  Color for bill listview divider.  */
        public static int bill_list_divider_color=0x7f06002c;
        /**  Color for bill title bakcground.  */
        public static int bill_title_background_color=0x7f06002e;
        /**  Color for bill title font.  */
        public static int bill_title_font_color=0x7f06002f;
        /**  Color for bill title lines.  */
        public static int bill_title_line_color=0x7f060030;
        /**  Color for bill tab name color.  */
        public static int bill_tab_name_color=0x7f060031;
        /**  Color for bill item coupon name color.  */
        public static int bill_coupon_item_name_color=0x7f060032;
        /**  Color for bill item coupon bracket color.  */
        public static int bill_coupon_item_bracket_color=0x7f060033;
        /**  Color for bill payoption item seekbar number.  */
        public static int bill_coupon_item_seekbar_number=0x7f060034;
        /**  Color for bill payoption item font.  */
        public static int bill_payopt_item_font_color=0x7f060035;
        /**  Color for bill payoption title font.  */
        public static int bill_payopt_title_font_color=0x7f060036;
        /**  Color for bill payoption bakcground.  */
        public static int bill_payopt_layout_bg_color=0x7f060037;
        /**  Color for bill payoption title line.  */
        public static int bill_payopt_title_line_color=0x7f060038;
        /**  Color for bill payoption item line.  */
        public static int bill_payopt_item_line_color=0x7f060039;
        /**  Color for network error view text color.  */
        public static int network_error_text_color=0x7f06003a;
        /**  Color for network retry text color.  */
        public static int network_retry_text_color=0x7f06003b;
        /**  Color for network retry/succes background.  */
        public static int network_error_bg_color=0x7f06003c;
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f070000;
        public static int activity_vertical_margin=0x7f070001;
        /**  Title icon size.  */
        public static int aygame_title_icon_width=0x7f070002;
        public static int aygame_title_icon_height=0x7f070003;
        /**  Tile height.  */
        public static int aygame_title_height=0x7f070004;
        public static int aygame_title_line_height=0x7f070006;
        /**  Listview item line height.  */
        public static int aygame_item_line_height=0x7f070007;
        /**  Title font size.  */
        public static int aygame_title_font_size_40=0x7f070005;
        public static int aygame_lb_item_icon_width=0x7f070008;
        public static int aygame_lb_item_icon_height=0x7f070009;
        public static int aygame_lb_item_height=0x7f07000a;
        /**  Name font size.  */
        public static int aygame_lb_name_font_size_38=0x7f07000b;
        public static int aygame_am_item_icon_width=0x7f07000d;
        public static int aygame_am_item_icon_height=0x7f07000e;
        public static int aygame_am_item_height=0x7f07000c;
        /**  Name font size.  */
        public static int aygame_am_name_font_size_38=0x7f07000f;
        public static int aygame_am_piechar_font_size_30=0x7f070010;
        public static int aygame_am_descrip_font_size_30=0x7f070011;
        public static int aygame_am_item_margin=0x7f070012;
        public static int aygame_score_item_height=0x7f070013;
        public static int aygame_score_item_rank_icon_width=0x7f070014;
        public static int aygame_score_item_rank_icon_height=0x7f070015;
        public static int aygame_score_item_icon_width=0x7f070016;
        public static int aygame_score_item_icon_height=0x7f070017;
        /**  Text font size.  */
        public static int aygame_score_rank_font_size_32=0x7f070018;
        /**  Text font size.  */
        public static int aygame_score_name_font_size_34=0x7f070019;
        /**  Text font size.  */
        public static int aygame_score_value_font_size_24=0x7f07001a;
        public static int aygame_score_item_margin_left=0x7f07001b;
        public static int aygame_score_item_margin_right=0x7f07001c;
        /**  Text font size.  */
        public static int aygame_myscore_name_font_size_36=0x7f070020;
        /**  Text font size.  */
        public static int aygame_myscore_title_font_size_30=0x7f070021;
        /**  Text font size.  */
        public static int aygame_myscore_value_font_size_38=0x7f070022;
        public static int aygame_myscore_item_icon_width=0x7f07001d;
        public static int aygame_myscore_item_icon_height=0x7f07001e;
        public static int aygame_myscore_item_line_height=0x7f07001f;
        public static int aygame_myscore_item_margin_top=0x7f070023;
        /**  Tab height.  */
        public static int aygame_tab_height=0x7f070029;
        /**  Tab icon size.  */
        public static int aygame_tab_icon_width=0x7f07002a;
        public static int aygame_tab_icon_height=0x7f07002b;
        /**  Text font size.  */
        public static int aygame_tab_text_font_size_26=0x7f07002c;
        public static int aygame_tab_grayline_width=0x7f07002d;
        public static int aygame_tab_grayline_height=0x7f07002e;
        /**  Text font size.  */
        public static int aygame_retry_font_size_32=0x7f07002f;
        /**  Text font size.  */
        public static int aygame_error_font_size_32=0x7f070030;
        public static int aygame_retry_padding=0x7f070032;
        public static int aygame_item_retry_padding=0x7f070033;
        /**  Progress bar margin.  */
        public static int aygame_fg_bar_mergin_5=0x7f070031;
        /**  Achivement main header bar height.  */
        public static int aygame_am_header_item_height=0x7f070024;
        public static int aygame_am_header_progressbar_height=0x7f070025;
        /**  Achivement header font size.  */
        public static int aygame_am_header_text_font_size_30=0x7f070026;
        public static int aygame_am_header_item_margin_left=0x7f070027;
        public static int aygame_am_header_item_margin_right=0x7f070028;
        /**  Bill title icon size.  */
        public static int bill_title_icon_width=0x7f070034;
        public static int bill_title_icon_height=0x7f070035;
        /**  Bill title height.  */
        public static int bill_title_height=0x7f070036;
        /**  Bill title font size.  */
        public static int bill_title_font_size_40=0x7f070037;
        /**  Bill title aicoin size.  */
        public static int bill_title_aicoin_sz_48=0x7f070038;
        public static int bill_title_line_height=0x7f070039;
        public static int bill_item_line_height=0x7f07003a;
        public static int bill_tab_height=0x7f07003b;
        public static int bill_tab_icon_width=0x7f07003c;
        public static int bill_tab_icon_height=0x7f07003d;
        public static int bill_tab_text_font_size_26=0x7f07003e;
        public static int bill_tab_grayline_width=0x7f07003f;
        public static int bill_tab_grayline_height=0x7f070040;
        /**  Text font size.  */
        public static int bill_text_font_size_38=0x7f070041;
        /**  Text font size.  */
        public static int bill_text_font_size_34=0x7f070042;
        /**  Text font size.  */
        public static int bill_text_font_size_30=0x7f070043;
        /**  Text font size.  */
        public static int bill_text_font_size_28=0x7f070044;
        /**  Text font size.  */
        public static int bill_text_font_size_26=0x7f070045;
        public static int bill_text_font_size_60=0x7f070046;
        public static int bill_layout_border_line=0x7f070047;
        public static int bill_item_icon_width=0x7f070048;
        public static int bill_item_icon_height=0x7f070049;
        public static int bill_item_seek_bar_width=0x7f07004a;
        public static int bill_item_seek_bar_height1=0x7f07004b;
        public static int bill_item_seek_bar_height2=0x7f07004c;
        public static int coupon_item_icon_width=0x7f07004d;
        public static int coupon_item_icon_height=0x7f07004e;
        public static int bill_confirm_dialog_height=0x7f07004f;
        public static int bill_payopt_title_height=0x7f070053;
        public static int bill_payopt_title_line_height=0x7f070054;
        public static int bill_payopt_item_height=0x7f070055;
        public static int bill_payopt_item_border_line_height=0x7f070056;
        public static int bill_payopt_width=0x7f070052;
        public static int bill_payopt_item_icon_width=0x7f070050;
        public static int bill_payopt_item_icon_height=0x7f070051;
        /**  Text font size.  */
        public static int bill_payopt_title_name_font_size_46=0x7f070057;
        /**  Text font size.  */
        public static int bill_payopt_name_font_size_38=0x7f070058;
        /**  Text font size.  */
        public static int bill_payopt_name_font_size_36=0x7f070059;
        /**  Text font size.  */
        public static int network_retry_font_size_32=0x7f07005a;
        /**  Text font size.  */
        public static int network_error_font_size_32=0x7f07005b;
        public static int network_retry_padding=0x7f07005c;
    }
    public static final class drawable {
        public static int active_left=0x7f020000;
        public static int active_right=0x7f020001;
        public static int aicoin__p01=0x7f020002;
        public static int aicoin__p02=0x7f020003;
        public static int aicoin__p03=0x7f020004;
        public static int aicoin__p04=0x7f020005;
        public static int aicoin__p05=0x7f020006;
        public static int aicoin__p06=0x7f020007;
        public static int aicoin__p07=0x7f020008;
        public static int aicoin__p08=0x7f020009;
        public static int app_icon=0x7f02000a;
        public static int arrow=0x7f02000b;
        /**  Ayhook control animation.  */
        public static int ayhook_animation=0x7f02000c;
        /**  Selection for ayhook listviews.  */
        public static int ayhook_list_selector=0x7f02000d;
        public static int ayplus_logo=0x7f02000e;
        public static int back_icon=0x7f02000f;
        public static int back_icon_press=0x7f020010;
        public static int backkey_selector=0x7f020011;
        public static int centili=0x7f020012;
        public static int centili_sms=0x7f020013;
        public static int close=0x7f020014;
        public static int cocoday=0x7f020015;
        public static int coupon_app_image=0x7f020016;
        public static int coupon_seekbar_progress=0x7f020017;
        public static int dialog_bg=0x7f020018;
        public static int dialog_exchange_arrow=0x7f020019;
        public static int dialog_input=0x7f02001a;
        public static int dialog_line=0x7f02001b;
        public static int dialog_loading_bg=0x7f02001c;
        public static int dialog_prepaid_ayd=0x7f02001d;
        public static int dialog_prepaid_ayd32=0x7f02001e;
        public static int dialog_social_ay=0x7f02001f;
        public static int dialog_social_fb=0x7f020020;
        public static int dialog_social_twitter=0x7f020021;
        public static int dropdown=0x7f020022;
        public static int dropdown_list_bg=0x7f020023;
        public static int dropdown_pressed=0x7f020024;
        public static int dropdown_pressed_rtl=0x7f020025;
        public static int dropdown_rtl=0x7f020026;
        public static int facebook=0x7f020027;
        public static int facebook_icon=0x7f020028;
        public static int full_btn=0x7f020029;
        public static int full_btn_pressed=0x7f02002a;
        public static int google=0x7f02002b;
        public static int grid_border=0x7f02002c;
        public static int hide_icon=0x7f02002d;
        public static int icon_miss=0x7f02002e;
        public static int lb_icon_miss=0x7f02002f;
        public static int left_btn=0x7f020030;
        public static int left_btn_pressed=0x7f020031;
        public static int list_item_selector=0x7f020032;
        public static int logo_208=0x7f020033;
        public static int medal_icon_lock=0x7f020034;
        public static int medal_icon_unlock=0x7f020035;
        public static int menu_close=0x7f020036;
        public static int menu_close_bg=0x7f020037;
        public static int menu_logo=0x7f020038;
        public static int menu_logo_1=0x7f020039;
        public static int menu_logo_2=0x7f02003a;
        public static int menu_logo_3=0x7f02003b;
        public static int menu_logo_4=0x7f02003c;
        public static int menu_logo_5=0x7f02003d;
        public static int menu_logo_6=0x7f02003e;
        public static int menu_logo_white=0x7f02003f;
        public static int middle_btn=0x7f020040;
        public static int middle_btn_pressed=0x7f020041;
        public static int notactive_left=0x7f020042;
        public static int notactive_right=0x7f020043;
        public static int plate_bg=0x7f020044;
        public static int plate_hover=0x7f020045;
        public static int prepaid_coupon_arrow=0x7f020046;
        public static int prepaid_coupon_ayd=0x7f020047;
        public static int prepaid_coupon_coupon=0x7f020048;
        public static int prepaid_coupon_dotted=0x7f020049;
        public static int prepaid_coupon_exchange=0x7f02004a;
        public static int prepaid_coupon_scroller=0x7f02004b;
        public static int prepaid_p06=0x7f02004c;
        public static int prepaid_p09=0x7f02004d;
        public static int prepaid_sale=0x7f02004e;
        public static int prepaid_sale3=0x7f02004f;
        public static int prepaid_tagicon_coupon=0x7f020050;
        public static int prepaid_tagicon_creditcard=0x7f020051;
        public static int prepaid_tagicon_sms=0x7f020052;
        public static int press_left=0x7f020053;
        public static int press_right=0x7f020054;
        public static int progress_anim1=0x7f020055;
        public static int progress_anim2=0x7f020056;
        public static int progress_anim3=0x7f020057;
        public static int progress_anim4=0x7f020058;
        public static int px=0x7f020059;
        public static int rank_detail_personalimg=0x7f02005a;
        public static int rank_detail_rank=0x7f02005b;
        public static int rank_detail_rank_five=0x7f02005c;
        public static int rank_detail_rank_four=0x7f02005d;
        public static int rank_detail_rank_imgshadow=0x7f02005e;
        public static int rank_detail_rank_one=0x7f02005f;
        public static int rank_detail_rank_three=0x7f020060;
        public static int rank_detail_rank_two=0x7f020061;
        public static int rank_detail_tagicon_global=0x7f020062;
        public static int rank_detail_tagicon_group=0x7f020063;
        public static int rank_detail_tagicon_presonal=0x7f020064;
        public static int rank_icon_crown=0x7f020065;
        public static int rank_icon_watch=0x7f020066;
        /**  Retry selection for ayhook button.  */
        public static int retry=0x7f020067;
        public static int retry_press=0x7f020068;
        /**  Retry button selection.  */
        public static int retry_selector=0x7f020069;
        public static int right_btn=0x7f02006a;
        public static int right_btn_pressed=0x7f02006b;
        public static int settings_arrow=0x7f02006c;
        public static int submenu_achievement=0x7f02006d;
        public static int submenu_achievement_on=0x7f02006e;
        public static int submenu_bg_repeat=0x7f02006f;
        public static int submenu_bg_right=0x7f020070;
        public static int submenu_invite=0x7f020071;
        public static int submenu_invite_on=0x7f020072;
        public static int submenu_login=0x7f020073;
        public static int submenu_login_on=0x7f020074;
        public static int submenu_more=0x7f020075;
        public static int submenu_more_on=0x7f020076;
        public static int submenu_open_chat=0x7f020077;
        public static int submenu_open_chat_on=0x7f020078;
        public static int submenu_open_recommend=0x7f020079;
        public static int submenu_open_recommend_on=0x7f02007a;
        public static int submenu_open_setting=0x7f02007b;
        public static int submenu_open_setting_on=0x7f02007c;
        public static int submenu_prepaid=0x7f02007d;
        public static int submenu_prepaid_on=0x7f02007e;
        public static int submenu_rank=0x7f02007f;
        public static int submenu_rank_on=0x7f020080;
        /**  Selection for selected tab.  */
        public static int tab_selected=0x7f020081;
        /**  Tab selection  */
        public static int tab_selector=0x7f020082;
        /**  Selection for unselected tab.  */
        public static int tab_unselected=0x7f020083;
        public static int title_ay=0x7f020084;
        public static int title_medal=0x7f020085;
        public static int title_prepaid=0x7f020086;
        public static int title_rank=0x7f020087;
        public static int twitter=0x7f020088;
        public static int weibo=0x7f020089;
    }
    public static final class id {
        public static int ControlPanel=0x7f0b0011;
        public static int ControlPanelLayout=0x7f0b000f;
        public static int MenuPanel=0x7f0b0012;
        /**  Display text.  */
        public static int achm_discription=0x7f0b000b;
        /**  Display text.  */
        public static int achm_displayname=0x7f0b000a;
        /**  Main header.  */
        public static int achm_head_title=0x7f0b0002;
        /**  Main header text.  */
        public static int achm_head_title_desc=0x7f0b0000;
        /**  Main header progress.  */
        public static int achm_main_progress=0x7f0b0001;
        /**  Main header progress text.  */
        public static int achm_main_progress_text=0x7f0b0003;
        /**  Main header progressbar.  */
        public static int achm_main_progressbar=0x7f0b0004;
        public static int achm_image=0x7f0b0005;
        public static int achm_iconimage=0x7f0b0006;
        /**  Achivement image pie chart progress  */
        public static int achm_piecharprogress=0x7f0b0007;
        /**  Achivement image pie chart progress text  */
        public static int achm_piecharprogress_text=0x7f0b0008;
        public static int achm_text=0x7f0b0009;
        public static int ad=0x7f0b0026;
        public static int ayd_sms_bill_text=0x7f0b0094;
        /**  Absolute layout for aydinfo during split_tab and other screens.  */
        public static int aydinfo=0x7f0b0036;
        public static int aydollars_recharge=0x7f0b000c;
        public static int aygame_back_key=0x7f0b0067;
        public static int aygame_icon=0x7f0b0068;
        public static int aygame_name=0x7f0b0069;
        public static int aygame_title=0x7f0b0066;
        public static int ayhook_icon=0x7f0b0025;
        /**  Ayhook listview layout.  */
        public static int ayhook_login_listview_layout=0x7f0b0024;
        /**  Aydollars text.  */
        public static int bill_frag_title_ayd_img=0x7f0b0038;
        /**  bill gridview  */
        public static int bill_payment_gridview=0x7f0b0046;
        /**  No sim view  */
        public static int bill_payment_nosim_layout=0x7f0b0047;
        /**  Billing tab viewpager  */
        public static int bill_tab_viewpager=0x7f0b003d;
        /**  Billing tab widget  */
        public static int bill_tab_widget=0x7f0b003b;
        /**  Billing tab widget layout  */
        public static int bill_tab_widget_layout=0x7f0b003c;
        /**  Bill title line  */
        public static int bill_title_line=0x7f0b003a;
        /**  Title aydollars view  */
        public static int viewAvailableAYD=0x7f0b0039;
        /**  Title text  */
        public static int viewBalanceText=0x7f0b0037;
        public static int billgrid_aydimg_sale=0x7f0b002a;
        public static int billgrid_bonus_img=0x7f0b002d;
        public static int billing_supported=0x7f0b0074;
        public static int btn_hook_achievement=0x7f0b0016;
        public static int btn_hook_allocate=0x7f0b0018;
        public static int btn_hook_annouce=0x7f0b001a;
        /**  Ayhook submenu items.  */
        public static int btn_hook_invite=0x7f0b0014;
        public static int btn_hook_leaderboard=0x7f0b0015;
        public static int btn_hook_login=0x7f0b0013;
        public static int btn_hook_logout=0x7f0b001b;
        public static int btn_hook_morepage=0x7f0b0019;
        public static int btn_hook_recharge=0x7f0b0017;
        /**  Ayhook rightbottom button pointer  */
        public static int btn_hook_right=0x7f0b001c;
        public static int control_button=0x7f0b0010;
        public static int coupon_title_textView=0x7f0b004e;
        /**  View for app image  */
        public static int coupon_xc_app_imageView=0x7f0b0058;
        public static int coupon_xc_arrow_image=0x7f0b0053;
        public static int coupon_xc_ayd_image=0x7f0b005c;
        public static int coupon_xc_cancel_button=0x7f0b005e;
        public static int coupon_xc_confirm_button=0x7f0b005f;
        public static int coupon_xc_leftbracket_text=0x7f0b0052;
        /**  View for Left bracket text app  */
        public static int coupon_xc_leftbracket_textapp=0x7f0b0059;
        public static int coupon_xc_max_ayd_text=0x7f0b0056;
        public static int coupon_xc_min_ayd_text=0x7f0b0050;
        public static int coupon_xc_progress_text=0x7f0b005b;
        public static int coupon_xc_rightbracket_text=0x7f0b0054;
        /**  View for Right bracket text app  */
        public static int coupon_xc_rightbracket_textapp=0x7f0b005a;
        /**  View for Seekbar  */
        public static int coupon_xc_seekBar=0x7f0b005d;
        public static int coupon_xchange_apptextView=0x7f0b0055;
        public static int coupon_xchange_aydtextView=0x7f0b004f;
        public static int coupon_xchange_totalAppAyd=0x7f0b0057;
        public static int coupon_xchange_totalAyd=0x7f0b0051;
        public static int expandableListView=0x7f0b000e;
        /**  Info layout text error msg  */
        public static int fg_error_txt=0x7f0b0061;
        /**  Info layoutfor network_error & no_data for gridview(fgscore_list)  */
        public static int fg_info_layout=0x7f0b0060;
        /**  Listview for fg.  */
        public static int fg_list=0x7f0b0063;
        /**  Info layout retry button  */
        public static int fg_retry=0x7f0b0062;
        /**  Friends rank in myscore item  */
        public static int friends_rank=0x7f0b0086;
        /**  Friends rank value in myscore item  */
        public static int friends_rank_value=0x7f0b0087;
        /**  gridview layout id  */
        public static int gridviewId=0x7f0b0027;
        public static int high_score=0x7f0b0084;
        public static int high_score_value=0x7f0b0085;
        /**  ListView item icon  */
        public static int hook_login_icon=0x7f0b001e;
        /**  New line in list view  */
        public static int hook_login_line=0x7f0b0023;
        /**  Ayhook listview row layout.  */
        public static int hook_login_listrow=0x7f0b001d;
        /**  Next button in the listview row  */
        public static int hook_login_next=0x7f0b0020;
        /**  Display text.  */
        public static int hook_login_text=0x7f0b001f;
        /**  Title in login listview  */
        public static int hook_login_title=0x7f0b0022;
        /**  Title bar in login listview  */
        public static int hook_login_titlebar=0x7f0b0021;
        /**  Info layout text error msg  */
        public static int item_error_txt=0x7f0b0079;
        /**  Info layoutfor network_error & no_data for gridview(fgscore_list)  */
        public static int item_info_layout=0x7f0b0078;
        /**  Info layout loading status  */
        public static int item_loading=0x7f0b0077;
        /**  Textview to show name  */
        public static int item_name=0x7f0b007b;
        /**  Textview to show quantity  */
        public static int item_quantity=0x7f0b007c;
        /**  Info layout retry button  */
        public static int item_retry=0x7f0b007a;
        public static int layout_billgrid_aydimg_sale=0x7f0b0028;
        public static int layout_sms_cent_confirm=0x7f0b0091;
        /**  View to draw icon image  */
        public static int lb_entericon=0x7f0b007e;
        /**  View to draw icon image  */
        public static int lb_iconimage=0x7f0b007d;
        /**  View for name in the leaderboard item  */
        public static int lb_name=0x7f0b007f;
        /**  Score background image  */
        public static int lb_score_back=0x7f0b006d;
        /**  Leaderboard tab viewpager  */
        public static int lb_tab_viewpager=0x7f0b0073;
        /**  Leaderboard tab widget  */
        public static int lb_tab_widget=0x7f0b0071;
        /**  Leaderboard tab widget layout  */
        public static int lb_tab_widget_layout=0x7f0b0072;
        /**  LeaderBoard title line  */
        public static int lb_title_line=0x7f0b006a;
        /**  Leaderbord score item line  */
        public static int lb_title_line_score=0x7f0b0070;
        /**  Leaderbord score information.  */
        public static int lbscore_info=0x7f0b006c;
        /**  Leaderbord score title.  */
        public static int lbscore_title=0x7f0b006b;
        /**  Leaderboard level/watch icon.  */
        public static int lbscoreui_icon=0x7f0b006e;
        /**  Leadrboard user name.  */
        public static int lbui_name=0x7f0b006f;
        /**  Log view to wrtie debugging  */
        public static int log=0x7f0b0076;
        public static int more_page_message=0x7f0b0045;
        public static int more_pages_closebutton=0x7f0b003f;
        /**  Info layout progressbar  */
        public static int more_pages_pb=0x7f0b0044;
        /**  Morepage webview  */
        public static int more_pages_webView=0x7f0b0043;
        /**  Morepage  */
        public static int morepage=0x7f0b003e;
        /**  Info layout text error msg  */
        public static int morepage_error_txt=0x7f0b0041;
        /**  Info layoutfor network_error & no_data  */
        public static int morepage_info_layout=0x7f0b0040;
        /**  Info layout retry button  */
        public static int morepage_retry=0x7f0b0042;
        public static int myscore_bg_icon=0x7f0b0080;
        public static int myscore_icon=0x7f0b0081;
        /**  Line in the my score item  */
        public static int myscore_line=0x7f0b0083;
        /**  Name view in the my score item  */
        public static int myscore_name=0x7f0b0082;
        /**  View for owned items.  */
        public static int owned_items=0x7f0b0075;
        /**  Creit card charges.  */
        public static int payopt_currency_text=0x7f0b0032;
        /**  Currency value.  */
        public static int payopt_currency_value=0x7f0b0033;
        /**  Payment option description.  */
        public static int payopt_desc_text=0x7f0b0034;
        public static int payopt_icon_image=0x7f0b0031;
        /**  Image view on the right side to indicate.  */
        public static int payopt_image_next=0x7f0b0035;
        /**  Listview row layout.  */
        public static int payopt_listrow=0x7f0b002f;
        /**  Text information in list view row.  */
        public static int payopt_text_layout=0x7f0b0030;
        /**  Line in the list view layout.  */
        public static int payopt_title_line=0x7f0b004b;
        /**  Title.  */
        public static int payopt_title_text=0x7f0b004a;
        /**  Title bar for payoption payment  */
        public static int payopt_titlebar=0x7f0b0049;
        /**  absolute layout to hold payopt_listview.  */
        public static int payopt_listview_layout=0x7f0b004c;
        public static int recharge_title=0x7f0b000d;
        public static int rt_billing_text=0x7f0b0098;
        /**  Image shadow for logo and carrier operator logo.  */
        public static int rt_logo=0x7f0b0095;
        /**  Rank score icon image.  */
        public static int score_icon=0x7f0b008c;
        /**  bG score icon image.  */
        public static int score_icon_bg=0x7f0b008b;
        /**  Score name.  */
        public static int score_name=0x7f0b008e;
        /**  Sore name in scroll view.  */
        public static int score_name_scroll=0x7f0b008d;
        /**  Infobar to show progressbar for score detail UI  */
        public static int score_progressbar=0x7f0b0064;
        /**  Rank or detail.  */
        public static int score_rank=0x7f0b008a;
        /**  Score value in the score item.  */
        public static int score_value=0x7f0b008f;
        public static int scrollView1=0x7f0b004d;
        /**  Title text for sms billing method  */
        public static int sms_billing_title=0x7f0b0096;
        /**  Buy bbutton for sms payment method  */
        public static int sms_buybutton=0x7f0b0097;
        /**  dropdown menu for those that have two operator  */
        public static int sms_pay_dropdown=0x7f0b0092;
        /**  Main flayout for sms billing method  */
        public static int sms_pay_flayout=0x7f0b0090;
        /**  String showing sms payment  */
        public static int sms_payment_method_text=0x7f0b0093;
        /**  Absoulte layout for tab layout (used in custom view)  */
        public static int tab_content=0x7f0b009b;
        /**  Line view below buttons.  */
        public static int tab_grayline=0x7f0b0099;
        /**  TabWidget icon ImageView and name TextView.  */
        public static int tab_icon=0x7f0b009c;
        /**  Layout for tab icon/name.  */
        public static int tab_layout=0x7f0b009a;
        /**  TabWidget name TextView.  */
        public static int tab_name=0x7f0b009d;
        public static int title=0x7f0b0065;
        public static int tv_billgrid_aydollarview_sale=0x7f0b002b;
        public static int tv_billgrid_gdp_sale=0x7f0b002e;
        public static int tv_billgrid_imgview_sale=0x7f0b0029;
        /**  ListView item name  */
        public static int tv_billgrid_textview_sale=0x7f0b002c;
        /**  View for text displayed about no sim or no allowed network  */
        public static int txtview_billgrid_no_sim=0x7f0b0048;
        public static int whole_rank=0x7f0b0088;
        public static int whole_rank_value=0x7f0b0089;
    }
    public static final class integer {
        public static int google_play_services_version=0x7f0a0000;
    }
    public static final class layout {
        public static int achievement_head_info=0x7f030000;
        public static int achievement_item=0x7f030001;
        public static int activity_rt_billing_sdk=0x7f030002;
        public static int aydollars_recharge=0x7f030003;
        public static int ayhook_control=0x7f030004;
        public static int ayhook_login_listrow=0x7f030005;
        public static int ayhook_login_listview=0x7f030006;
        public static int ayhook_unity=0x7f030007;
        public static int ayplus_bill_gridview=0x7f030008;
        public static int ayplus_bill_payoptions=0x7f030009;
        public static int ayplus_billing_fragment=0x7f03000a;
        public static int ayplus_more_pages=0x7f03000b;
        public static int bill_payment_fragment=0x7f03000c;
        public static int bill_payopt_ui_layout=0x7f03000d;
        public static int choose_payment=0x7f03000e;
        public static int coupon_exchange_fragment=0x7f03000f;
        public static int game_fragment=0x7f030010;
        /**  Layout to hold the ui stuff  */
        public static int gameui_layout=0x7f030011;
        public static int iab=0x7f030012;
        /**  Layout file to display learederboard item loading status.  */
        public static int item_loading=0x7f030013;
        public static int item_row=0x7f030014;
        /**  Leaderboard list item layout  */
        public static int leaderboard_item=0x7f030015;
        /**  The layout for score view items  */
        public static int my_score_item=0x7f030016;
        public static int score_item=0x7f030017;
        public static int sms_payment_confirm=0x7f030018;
        /**  To show tab widget icon and name.  */
        public static int tab_item=0x7f030019;
    }
    public static final class string {
        public static int ayd_coupon_cancel=0x7f08003c;
        public static int ayd_coupon_exchange_btn=0x7f08003b;
        public static int ayd_coupon_serial_no=0x7f08003a;
        public static int ayd_coupon_title=0x7f080039;
        public static int ayd_coupon_xchange=0x7f080038;
        public static int ayd_coupon_xchange_confirm=0x7f08003d;
        public static int ayd_promo_0ayd=0x7f08002d;
        public static int ayd_promo_allocated=0x7f080031;
        public static int ayd_promo_cancel=0x7f080029;
        public static int ayd_promo_congrats=0x7f08002c;
        public static int ayd_promo_connecting=0x7f080030;
        public static int ayd_promo_enterayd=0x7f08002e;
        public static int ayd_promo_enterayd2=0x7f08002f;
        public static int ayd_promo_mainTitle=0x7f08002b;
        public static int ayd_promo_submit=0x7f080028;
        public static int ayd_promo_validText2No=0x7f08002a;
        public static int ayd_sms_bill_buy=0x7f080041;
        public static int ayd_sms_bill_centili=0x7f080042;
        public static int ayd_sms_bill_costof_1=0x7f08003f;
        public static int ayd_sms_bill_costof_2=0x7f080040;
        public static int ayd_sms_bill_title=0x7f08003e;
        public static int aydollars_buy_ayd_confirm=0x7f080013;
        public static int aydollars_recharge_confirm_message=0x7f080011;
        public static int aydollars_recharge_confirm_title=0x7f080010;
        public static int aydollars_recharge_title=0x7f080012;
        public static int aygame_achievement=0x7f080023;
        /**  Error message for gmee score list  */
        public static int aygame_error=0x7f080021;
        public static int aygame_finish_medals=0x7f080024;
        public static int aygame_friend_lb=0x7f080017;
        public static int aygame_friend_rank=0x7f080019;
        public static int aygame_hide_medal=0x7f080026;
        public static int aygame_hide_medal_discrip=0x7f080027;
        public static int aygame_highest_score=0x7f08001a;
        public static int aygame_leaderboard=0x7f080014;
        public static int aygame_medals_percent=0x7f080025;
        public static int aygame_no_data=0x7f080020;
        public static int aygame_personal_lb=0x7f080015;
        public static int aygame_retry=0x7f080022;
        public static int aygame_shortest_time=0x7f08001b;
        public static int aygame_today_highest_score=0x7f08001e;
        public static int aygame_today_shortest_time=0x7f08001f;
        public static int aygame_week_highest_score=0x7f08001c;
        public static int aygame_week_shortest_time=0x7f08001d;
        public static int aygame_world_lb=0x7f080016;
        public static int aygame_world_rank=0x7f080018;
        public static int ayhook_fb_login=0x7f080033;
        public static int ayhook_login_title=0x7f080032;
        public static int ayhook_tw_login=0x7f080034;
        public static int billing_not_supported_message=0x7f080001;
        public static int billing_not_supported_title=0x7f080000;
        public static int cannot_connect_message=0x7f080005;
        public static int cannot_connect_title=0x7f080004;
        public static int help_url=0x7f080008;
        public static int learn_more=0x7f080007;
        public static int pay_agent_title=0x7f08000a;
        public static int pay_method_coupon=0x7f08000d;
        public static int pay_method_creditcard=0x7f08000b;
        public static int pay_method_sms=0x7f08000c;
        public static int pay_no_ayd_selling_records=0x7f08000f;
        public static int pay_no_sim=0x7f08000e;
        public static int pay_optoins_title=0x7f080009;
        public static int restoring_transactions=0x7f080006;
        public static int subscriptions_not_supported_message=0x7f080003;
        public static int subscriptions_not_supported_title=0x7f080002;
        public static int viewAYDStr=0x7f080036;
        public static int viewBalanceStr=0x7f080035;
        public static int viewGuestStr=0x7f080037;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f090000;
        public static int AppTheme=0x7f090001;
        public static int Transparent=0x7f090002;
    }
    public static final class xml {
        public static int ayplus_config=0x7f050000;
    }
}
