/*
 * Holds ids for drawable resources: 215 compile-time constants listed in character-code name
 * order, with values rising by one per line from 2130837504 to 2130837718. A value's distance from
 * the start gives its place; icon_about_logo is 2130837536, 32 above the start, so it is the 33rd
 * field. The block begins 65536 above R$attr's first value (2130837504 − 2130771968), and none of
 * its values falls in another class's range, so a raw int shows which class it came from.
 */
package com.zenrafen.android;

public final class R$drawable {
    public static final int bg_articleitem_quote_comment = 2130837504;
    public static final int bg_bigevent_item_a = 2130837505;
    public static final int bg_bigevent_item_b = 2130837506;
    public static final int bg_bigevent_quote = 2130837507;
    public static final int bg_item_popmenu = 2130837508;
    public static final int bg_pixel_matrix = 2130837509;
    public static final int bg_popmenu = 2130837510;
    public static final int bg_text_input_search = 2130837511;
    public static final int bg_userinfo_header = 2130837512;
    public static final int btn_bg_selector = 2130837513;
    public static final int btn_play_video_2 = 2130837514;
    /**
     * def_avatar, def_image and def_image_big take the adjacent but distinct values 2130837515,
     * 2130837516 and 2130837517.
     */
    public static final int def_avatar = 2130837515;
    public static final int def_image = 2130837516;
    public static final int def_image_big = 2130837517;
    /**
     * def_topic_icon and its five suffixed forms take six adjacent values, 2130837518 to
     * 2130837523. Each suffix selects a separate resource id.
     */
    public static final int def_topic_icon = 2130837518;
    public static final int def_topic_icon_black = 2130837519;
    public static final int def_topic_icon_blue = 2130837520;
    public static final int def_topic_icon_green = 2130837521;
    public static final int def_topic_icon_orange = 2130837522;
    public static final int def_topic_icon_src = 2130837523;
    public static final int dev_bg = 2130837524;
    public static final int dev_btn = 2130837525;
    public static final int dev_btn_close = 2130837526;
    public static final int dev_switchbtn = 2130837527;
    public static final int err_default = 2130837528;
    /**
     * The four home_tab_btn_bg_selector_ fields (2130837529 to 2130837532) run community, find,
     * mine, recommend by name. R$id gives its HT_ ids another order, with HT_RECOMMEND lowest, so
     * a position in one list does not map to the same position in the other.
     */
    public static final int home_tab_btn_bg_selector_community = 2130837529;
    public static final int home_tab_btn_bg_selector_find = 2130837530;
    public static final int home_tab_btn_bg_selector_mine = 2130837531;
    public static final int home_tab_btn_bg_selector_recommend = 2130837532;
    public static final int ic_launcher = 2130837533;
    public static final int ic_richpush_actionbar_back = 2130837534;
    public static final int ic_richpush_actionbar_divider = 2130837535;
    public static final int icon_about_logo = 2130837536;
    /**
     * icon_add_img (2130837537) comes just before icon_add_img_black (2130837538) because a name
     * that is a prefix of another sorts first.
     */
    public static final int icon_add_img = 2130837537;
    public static final int icon_add_img_black = 2130837538;
    public static final int icon_add_video_black = 2130837539;
    public static final int icon_arrow_bottom_gray = 2130837540;
    public static final int icon_arrow_right_gray = 2130837541;
    public static final int icon_arrow_right_gray_2 = 2130837542;
    public static final int icon_article_bottom_share_2 = 2130837543;
    public static final int icon_article_publish_success = 2130837544;
    public static final int icon_back_gray = 2130837545;
    public static final int icon_back_green = 2130837546;
    public static final int icon_back_white = 2130837547;
    public static final int icon_bigevent_corner_tag = 2130837548;
    public static final int icon_bigevent_line = 2130837549;
    public static final int icon_bigevent_line_sub = 2130837550;
    public static final int icon_bigevent_sort_ascending = 2130837551;
    public static final int icon_bigevent_sort_declining = 2130837552;
    public static final int icon_bigevent_tag_a = 2130837553;
    public static final int icon_bigevent_tag_b = 2130837554;
    public static final int icon_camera_black = 2130837555;
    public static final int icon_camera_gray = 2130837556;
    public static final int icon_comment_empty = 2130837557;
    public static final int icon_comment_list_n = 2130837558;
    public static final int icon_def_img_big = 2130837559;
    public static final int icon_def_img_small = 2130837560;
    /**
     * icon_del_5 to icon_del_9 are five separate ids, 2130837561 to 2130837565. Adding one to a
     * value reaches the next name in the list, not a related resource.
     */
    public static final int icon_del_5 = 2130837561;
    public static final int icon_del_6 = 2130837562;
    public static final int icon_del_7 = 2130837563;
    public static final int icon_del_8 = 2130837564;
    public static final int icon_del_9 = 2130837565;
    public static final int icon_dev_switch_off = 2130837566;
    public static final int icon_dev_switch_on = 2130837567;
    public static final int icon_download_white = 2130837568;
    public static final int icon_edit_small_white = 2130837569;
    public static final int icon_edit_white = 2130837570;
    public static final int icon_error_tip = 2130837571;
    /**
     * This pair shows the pattern of every _n/_p pair here: name order puts _n first, so each _n
     * value is one below its _p partner. Here icon_favorite2_n is 2130837572 and icon_favorite2_p
     * is 2130837573.
     */
    public static final int icon_favorite2_n = 2130837572;
    public static final int icon_favorite2_p = 2130837573;
    /**
     * The icon_graffit_ fields (2130837574 to 2130837580) and the icon_graffiti_ fields
     * (2130837581, 2130837582) have distinct prefixes. The underscore (95) sorts before 'i' (105),
     * so icon_graffiti_mosaic is a different id from icon_graffit_mosaic_n and _p.
     */
    public static final int icon_graffit_back = 2130837574;
    public static final int icon_graffit_mosaic_n = 2130837575;
    public static final int icon_graffit_mosaic_p = 2130837576;
    public static final int icon_graffit_paint_n = 2130837577;
    public static final int icon_graffit_paint_p = 2130837578;
    public static final int icon_graffit_patch_n = 2130837579;
    public static final int icon_graffit_patch_p = 2130837580;
    public static final int icon_graffiti_mosaic = 2130837581;
    public static final int icon_graffiti_patch = 2130837582;
    public static final int icon_image_count_tip = 2130837583;
    public static final int icon_img_choose_n = 2130837584;
    public static final int icon_img_choose_p = 2130837585;
    public static final int icon_item_more_gray = 2130837586;
    public static final int icon_left = 2130837587;
    public static final int icon_list_essence = 2130837588;
    public static final int icon_list_top = 2130837589;
    public static final int icon_listtag_icon_b = 2130837590;
    public static final int icon_login_qq = 2130837591;
    public static final int icon_login_weibo = 2130837592;
    public static final int icon_login_weixin = 2130837593;
    /**
     * The icon_main_ pairs run community, find, mine, recommend from 2130837594 to 2130837601, the
     * same name order as the home_tab_btn_bg_selector_ fields.
     */
    public static final int icon_main_community_n = 2130837594;
    public static final int icon_main_community_p = 2130837595;
    public static final int icon_main_find_n = 2130837596;
    public static final int icon_main_find_p = 2130837597;
    public static final int icon_main_mine_n = 2130837598;
    public static final int icon_main_mine_p = 2130837599;
    public static final int icon_main_recommend_n = 2130837600;
    public static final int icon_main_recommend_p = 2130837601;
    public static final int icon_maintab_bg_b = 2130837602;
    public static final int icon_menu_copy = 2130837603;
    public static final int icon_menu_favorite_n = 2130837604;
    public static final int icon_menu_favorite_p = 2130837605;
    public static final int icon_menu_report = 2130837606;
    public static final int icon_mine_favorite_2 = 2130837607;
    public static final int icon_mine_message_2 = 2130837608;
    public static final int icon_mine_mypublish_2 = 2130837609;
    public static final int icon_mine_notify_2 = 2130837610;
    public static final int icon_mine_praise_2 = 2130837611;
    public static final int icon_mine_setting_2 = 2130837612;
    public static final int icon_mine_setting_2_black = 2130837613;
    /**
     * icon_pixel_matrix (2130837614) and bg_pixel_matrix (2130837509) share a suffix but lie far
     * apart, because values follow the whole name.
     */
    public static final int icon_pixel_matrix = 2130837614;
    public static final int icon_praise_comment_n = 2130837615;
    public static final int icon_praise_comment_p = 2130837616;
    public static final int icon_praise_list_n = 2130837617;
    public static final int icon_praise_list_p = 2130837618;
    public static final int icon_publish_add = 2130837619;
    public static final int icon_publish_add_2 = 2130837620;
    public static final int icon_publish_article_type_a = 2130837621;
    public static final int icon_publish_article_type_b = 2130837622;
    public static final int icon_publish_article_type_c = 2130837623;
    public static final int icon_qrcode_weixin = 2130837624;
    public static final int icon_quote_link = 2130837625;
    public static final int icon_right = 2130837626;
    public static final int icon_right_more_gray = 2130837627;
    public static final int icon_search_black = 2130837628;
    public static final int icon_search_white = 2130837629;
    public static final int icon_share_qq = 2130837630;
    public static final int icon_share_qqzone = 2130837631;
    public static final int icon_share_sinaweibo = 2130837632;
    public static final int icon_share_wechat = 2130837633;
    public static final int icon_share_wechat_circle = 2130837634;
    public static final int icon_share_white = 2130837635;
    public static final int icon_slant = 2130837636;
    public static final int icon_small_image = 2130837637;
    public static final int icon_space_character = 2130837638;
    public static final int icon_splash_1_text = 2130837639;
    public static final int icon_splash_astronaut = 2130837640;
    public static final int icon_splash_str_zenrafen = 2130837641;
    public static final int icon_sys_avatar = 2130837642;
    public static final int icon_tipoff_publish_success = 2130837643;
    public static final int icon_topic_publish = 2130837644;
    public static final int icon_useragreement_select_n = 2130837645;
    public static final int icon_useragreement_select_p = 2130837646;
    public static final int icon_vuser_tag = 2130837647;
    public static final int icon_zoom_in = 2130837648;
    public static final int icon_zoom_out = 2130837649;
    /**
     * indicator_ticker is a drawable id, 2130837650. R$attr.tiker_indicator_drawable (2130772037)
     * is an attribute id in another range, and the two values are not interchangeable.
     */
    public static final int indicator_ticker = 2130837650;
    public static final int input_cursor_green = 2130837651;
    public static final int input_cursor_red = 2130837652;
    public static final int list_selector = 2130837653;
    public static final int richpush_btn_selector = 2130837654;
    public static final int selector_add_quote_edit_bg = 2130837655;
    public static final int selector_add_topic_bg = 2130837656;
    /**
     * The selector_bg_textbtn_ fields run gray_round, green, green_round, orange, red at
     * 2130837657 to 2130837661. Each _round variant has its own id.
     */
    public static final int selector_bg_textbtn_gray_round = 2130837657;
    public static final int selector_bg_textbtn_green = 2130837658;
    public static final int selector_bg_textbtn_green_round = 2130837659;
    public static final int selector_bg_textbtn_orange = 2130837660;
    public static final int selector_bg_textbtn_red = 2130837661;
    public static final int selector_btn_camera = 2130837662;
    public static final int selector_btn_useragreement = 2130837663;
    public static final int selector_feedlist_praise = 2130837664;
    public static final int selector_graffit_mosaic = 2130837665;
    public static final int selector_graffit_paint = 2130837666;
    public static final int selector_graffit_patch = 2130837667;
    public static final int selector_icon_menu_favorite = 2130837668;
    public static final int shape_ad_tag_bg = 2130837669;
    public static final int shape_article_detail_praise_bg_n = 2130837670;
    public static final int shape_article_detail_praise_bg_p = 2130837671;
    public static final int shape_article_detail_topic_bg = 2130837672;
    public static final int shape_bigevent_cover_mask = 2130837673;
    public static final int shape_comment_report_round = 2130837674;
    public static final int shape_dash_gary = 2130837675;
    public static final int shape_dash_gary_555555 = 2130837676;
    public static final int shape_dash_gary_f2f2f2 = 2130837677;
    public static final int shape_dash_white_a10 = 2130837678;
    public static final int shape_default_divider = 2130837679;
    public static final int shape_del_oval_black = 2130837680;
    /**
     * The five shape_divider_transparent_ fields are ordered by their name text, not by the digits
     * as numbers. The character '1' sorts before '4', so _12dp takes 2130837681 ahead of _4dp at
     * 2130837682.
     */
    public static final int shape_divider_transparent_12dp = 2130837681;
    public static final int shape_divider_transparent_4dp = 2130837682;
    public static final int shape_divider_transparent_5dp = 2130837683;
    public static final int shape_divider_transparent_6dp = 2130837684;
    public static final int shape_divider_transparent_8dp = 2130837685;
    /**
     * shape_gradient_00434343_ff434343 (2130837686) and shape_gradient_ff434343_00434343
     * (2130837688) differ only in the order of their name parts. shape_gradient_black50_black0
     * sits between them at 2130837687 because 'b' sorts after '0' and before 'f'.
     */
    public static final int shape_gradient_00434343_ff434343 = 2130837686;
    public static final int shape_gradient_black50_black0 = 2130837687;
    public static final int shape_gradient_ff434343_00434343 = 2130837688;
    public static final int shape_gradient_white0_white100 = 2130837689;
    public static final int shape_gradient_white100_white0 = 2130837690;
    public static final int shape_list_tag_icon = 2130837691;
    public static final int shape_mine_header_editbtn_bg = 2130837692;
    public static final int shape_mineheader_def_bg = 2130837693;
    public static final int shape_mineheader_overlay = 2130837694;
    public static final int shape_msg_notify_bg = 2130837695;
    public static final int shape_oval_white = 2130837696;
    public static final int shape_quote_article_card_bg = 2130837697;
    public static final int shape_recommend_vuser_2in1_sub_corner_line_bg = 2130837698;
    /**
     * Digits sort before letters, so the ten shape_round_rect_ fields start with _333333_a50 at
     * 2130837699, ahead of _black at 2130837700, and end with _white_r8 at 2130837708.
     */
    public static final int shape_round_rect_333333_a50 = 2130837699;
    public static final int shape_round_rect_black = 2130837700;
    public static final int shape_round_rect_black_a36 = 2130837701;
    public static final int shape_round_rect_f2f2f2 = 2130837702;
    public static final int shape_round_rect_gray_r4 = 2130837703;
    public static final int shape_round_rect_green = 2130837704;
    public static final int shape_round_rect_green_2cd5aa = 2130837705;
    public static final int shape_round_rect_green_a60 = 2130837706;
    public static final int shape_round_rect_white = 2130837707;
    public static final int shape_round_rect_white_r8 = 2130837708;
    public static final int shape_space_character = 2130837709;
    public static final int shape_system_notify_round_bg = 2130837710;
    public static final int shape_update_img_editbtn_bg = 2130837711;
    public static final int ssdk_back_arr = 2130837712;
    public static final int ssdk_logo = 2130837713;
    public static final int ssdk_title_div = 2130837714;
    /**
     * tip_round_red_bg_shape (2130837715) sorts before tipdialog_btn_bg_selector (2130837716)
     * because '_' (95) comes before 'd' (100).
     */
    public static final int tip_round_red_bg_shape = 2130837715;
    public static final int tipdialog_btn_bg_selector = 2130837716;
    public static final int webview_progressbar = 2130837717;
    public static final int xlistview_arrow = 2130837718;
}
