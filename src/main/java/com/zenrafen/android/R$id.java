/*
 * Holds ids for views and other tagged items, spanning 2131361792 (calligraphy_tag_id) to
 * 2131362133 (tv_address). The fields are listed in character-code name order, with upper-case
 * names such as CENTER and HT_FIND before lower-case ones, but the values follow a separate order.
 * Adding one to a value therefore does not reach the next field, as it does in R$layout or
 * R$drawable. Only equality between values is meaningful.
 */
package com.zenrafen.android;

public final class R$id {
    /**
     * CENTER through FOCUS_CROP, and then NONE, hold the consecutive values 2131361795 to
     * 2131361803 in their name order. The HT_ lines listed between FOCUS_CROP and NONE hold
     * unrelated values from 2131362061 up.
     */
    public static final int CENTER = 2131361795;
    public static final int CENTER_CROP = 2131361796;
    public static final int CENTER_INSIDE = 2131361797;
    public static final int FIT_CENTER = 2131361798;
    public static final int FIT_END = 2131361799;
    public static final int FIT_START = 2131361800;
    public static final int FIT_XY = 2131361801;
    public static final int FOCUS_CROP = 2131361802;
    /**
     * The four HT_ ids are consecutive but not in name order: HT_RECOMMEND 2131362061,
     * HT_COMMUNITY 2131362062, HT_FIND 2131362063, HT_MINE 2131362064. Ordering them by value puts
     * recommend first, not community.
     */
    public static final int HT_COMMUNITY = 2131362062;
    public static final int HT_FIND = 2131362063;
    public static final int HT_MINE = 2131362064;
    public static final int HT_RECOMMEND = 2131362061;
    public static final int NONE = 2131361803;
    public static final int aaa = 2131362022;
    public static final int actionbarLayoutId = 2131362010;
    public static final int bottom_bar = 2131361927;
    public static final int bottom_scroll = 2131361840;
    public static final int bottom_view = 2131361956;
    public static final int btn_add_article_url = 2131362112;
    public static final int btn_add_img = 2131361923;
    public static final int btn_add_topic = 2131362117;
    public static final int btn_addimage = 2131361928;
    public static final int btn_back = 2131361815;
    /**
     * btn_cancel (2131361961), btn_cancle (2131361967) and plain cancel (2131361813) are three
     * separate ids; a lookup with one of them never matches another.
     */
    public static final int btn_cancel = 2131361961;
    public static final int btn_cancle = 2131361967;
    public static final int btn_comment = 2131361819;
    public static final int btn_del = 2131361918;
    public static final int btn_download = 2131361839;
    public static final int btn_edit = 2131361924;
    public static final int btn_favorite = 2131361820;
    public static final int btn_follow = 2131361917;
    public static final int btn_hot = 2131361891;
    public static final int btn_link = 2131361807;
    public static final int btn_more = 2131361908;
    public static final int btn_mosaic = 2131361983;
    public static final int btn_news = 2131361892;
    public static final int btn_next = 2131361831;
    public static final int btn_ok = 2131361962;
    public static final int btn_paint = 2131361984;
    public static final int btn_patch = 2131361985;
    public static final int btn_play = 2131361848;
    public static final int btn_publish = 2131361941;
    public static final int btn_qq = 2131362053;
    public static final int btn_quit = 2131362082;
    public static final int btn_quote_del = 2131362115;
    public static final int btn_recommend_confirm_ok = 2131361939;
    public static final int btn_report = 2131361900;
    public static final int btn_restore = 2131361981;
    public static final int btn_select = 2131361876;
    public static final int btn_send_sms = 2131361827;
    public static final int btn_share = 2131361821;
    public static final int btn_topic_del = 2131362120;
    public static final int btn_useragreement = 2131362059;
    public static final int btn_useragreement_select = 2131362058;
    public static final int btn_weibo = 2131362047;
    public static final int btn_weixin = 2131362050;
    /**
     * calligraphy_tag_id holds 2131361792, the lowest value in the class. gallery and titlebar
     * follow at 2131361793 and 2131361794, though the three are listed far apart by name.
     */
    public static final int calligraphy_tag_id = 2131361792;
    public static final int cancel = 2131361813;
    public static final int cancel_text = 2131361971;
    /**
     * The card_ fields are not one run. card_tv_title, card_fiv_user_avatar and card_tv_user_name
     * are 2131361872 to 2131361874, but card_fiv_cover is 2131361899, so the group cannot be
     * walked by adding one.
     */
    public static final int card_fiv_cover = 2131361899;
    public static final int card_fiv_user_avatar = 2131361873;
    public static final int card_tv_title = 2131361872;
    public static final int card_tv_user_name = 2131361874;
    /**
     * Some cell_ ids are adjacent: cell_cleancache and cell_cleancache_size are 2131362073 and
     * 2131362074, and cell_update and cell_update_version are 2131362078 and 2131362079. Others,
     * such as cell_about (2131362081) and cell_avatar (2131362124), sit in other stretches.
     */
    public static final int cell_about = 2131362081;
    public static final int cell_address = 2131362132;
    public static final int cell_avatar = 2131362124;
    public static final int cell_cleancache = 2131362073;
    public static final int cell_cleancache_size = 2131362074;
    public static final int cell_nickname = 2131362125;
    public static final int cell_noobguide = 2131362080;
    public static final int cell_phonenum = 2131362128;
    public static final int cell_post = 2131362130;
    public static final int cell_report = 2131362075;
    public static final int cell_score = 2131362077;
    public static final int cell_share = 2131362076;
    public static final int cell_sign = 2131362127;
    public static final int cell_update = 2131362078;
    public static final int cell_update_version = 2131362079;
    public static final int circle_pageindicator = 2131362023;
    public static final int commentcard_tv_content = 2131362046;
    public static final int container = 2131361851;
    public static final int count = 2131362095;
    public static final int cube_views_load_more_default_footer_text_view = 2131361955;
    public static final int deflist = 2131362072;
    public static final int divider = 2131362043;
    public static final int drawableview = 2131361989;
    public static final int edit = 2131361959;
    public static final int empty_view = 2131361822;
    public static final int et_content = 2131361931;
    public static final int et_feedback = 2131361974;
    public static final int et_input = 2131362070;
    public static final int et_input_phonenum = 2131361828;
    public static final int et_input_vcode = 2131361829;
    public static final int et_title = 2131362096;
    public static final int fiv_ad = 2131362086;
    public static final int fiv_avatar = 2131361880;
    public static final int fiv_bg = 2131361934;
    public static final int fiv_content_image = 2131361883;
    public static final int fiv_cover = 2131361847;
    public static final int fiv_image = 2131361901;
    public static final int fiv_image_only_one = 2131361853;
    public static final int fiv_img = 2131361875;
    public static final int fiv_single = 2131361869;
    public static final int fiv_topic_icon = 2131362107;
    public static final int fiv_user_avatar = 2131361896;
    public static final int footer_layout = 2131361953;
    public static final int fullWebView = 2131362015;
    public static final int gallery = 2131361793;
    public static final int gridview = 2131361932;
    public static final int header_statemask = 2131361992;
    public static final int header_top_bg = 2131362106;
    public static final int header_tv_des = 2131361994;
    public static final int header_tv_stat = 2131361995;
    public static final int header_tv_title = 2131361993;
    public static final int icon_tip = 2131362100;
    public static final int image = 2131361943;
    public static final int imageview = 2131362065;
    public static final int imgRichpushBtnBack = 2131362012;
    public static final int imgView = 2131362013;
    public static final int item_bottom_line = 2131361926;
    /**
     * item_bottom_line_1 is 2131362039 and item_bottom_line_10 is 2131362038, so the _10 field
     * holds the smaller value even though it sorts after _1. The bare item_bottom_line is
     * 2131361926.
     */
    public static final int item_bottom_line_1 = 2131362039;
    public static final int item_bottom_line_10 = 2131362038;
    public static final int item_bottom_subline = 2131361859;
    public static final int iv_appname = 2131362083;
    public static final int iv_arrow = 2131361910;
    public static final int iv_corner_tag = 2131361996;
    public static final int iv_favorite = 2131362016;
    /**
     * iv_favorite_icon_n and iv_favorite_icon_p are 2131361886 and 2131361887, while iv_favorite
     * is a separate id far off at 2131362016.
     */
    public static final int iv_favorite_icon_n = 2131361886;
    public static final int iv_favorite_icon_p = 2131361887;
    public static final int iv_icon = 2131361907;
    public static final int iv_img = 2131361988;
    public static final int iv_logo = 2131361808;
    public static final int iv_qrcode = 2131362067;
    public static final int iv_sort = 2131361865;
    public static final int iv_tab_item_icon = 2131362089;
    public static final int iv_vuser_tag = 2131361881;
    public static final int layout = 2131361906;
    public static final int layout_about = 2131361805;
    public static final int layout_ad = 2131362085;
    public static final int layout_add_avatar_def = 2131362069;
    public static final int layout_admin = 2131362037;
    /**
     * R$layout has a field with this same name at 2130903127; this id, 2131361850, is a value of
     * another kind in another range. layout_developer works the same way: 2131361804 here,
     * 2130903127 in R$layout.
     */
    public static final int layout_articlecell_bottom_stat = 2131361850;
    public static final int layout_avatar = 2131362068;
    public static final int layout_bottom = 2131361806;
    public static final int layout_bottom_stat = 2131361835;
    public static final int layout_bottom_sub = 2131361834;
    public static final int layout_btn = 2131361838;
    public static final int layout_container = 2131361878;
    public static final int layout_content = 2131362004;
    public static final int layout_cover = 2131362102;
    public static final int layout_ctrl = 2131361980;
    public static final int layout_customview = 2131361824;
    public static final int layout_customview_container = 2131361823;
    public static final int layout_debug = 2131362025;
    public static final int layout_debug_btn = 2131362026;
    public static final int layout_debugimage = 2131362027;
    public static final int layout_debugimage_btn = 2131362028;
    public static final int layout_def = 2131362084;
    public static final int layout_developer = 2131361804;
    public static final int layout_extend = 2131362066;
    public static final int layout_favorite = 2131361885;
    public static final int layout_feed = 2131361965;
    public static final int layout_follow = 2131361998;
    public static final int layout_g = 2131361986;
    public static final int layout_header = 2131362104;
    public static final int layout_image = 2131361846;
    public static final int layout_images = 2131362099;
    public static final int layout_img = 2131361919;
    public static final int layout_minute = 2131361868;
    /**
     * The three layout_myitemtop ids are consecutive but run base, _time, _btnmore (2131362040 to
     * 2131362042), not in their name order.
     */
    public static final int layout_myitemtop = 2131362040;
    public static final int layout_myitemtop_btnmore = 2131362042;
    public static final int layout_myitemtop_time = 2131362041;
    public static final int layout_progress = 2131361920;
    public static final int layout_progress_bg = 2131361921;
    public static final int layout_progress_text = 2131361922;
    public static final int layout_publish = 2131362034;
    public static final int layout_publish_btn = 2131362035;
    public static final int layout_qiniu_resview = 2131362036;
    public static final int layout_quick = 2131361964;
    public static final int layout_quote = 2131362111;
    public static final int layout_quote_item = 2131362113;
    public static final int layout_recommend_confirm = 2131361938;
    public static final int layout_reset = 2131362032;
    public static final int layout_reset_btn = 2131362033;
    public static final int layout_right = 2131361894;
    public static final int layout_screenshot = 2131361987;
    public static final int layout_scroll = 2131361937;
    public static final int layout_scroll_sub1 = 2131362105;
    public static final int layout_searchinput_hint = 2131361976;
    public static final int layout_sort = 2131361864;
    public static final int layout_subtitle = 2131362005;
    public static final int layout_tab = 2131362123;
    public static final int layout_threeimage = 2131361854;
    public static final int layout_tipoff = 2131361966;
    public static final int layout_tool = 2131361982;
    public static final int layout_top = 2131361833;
    public static final int layout_topic = 2131362116;
    public static final int layout_topic_item = 2131362118;
    public static final int layout_umeng = 2131362029;
    public static final int layout_umeng_btn = 2131362031;
    public static final int layout_umeng_des = 2131362030;
    public static final int layout_user = 2131361893;
    public static final int layout_useragreement = 2131362057;
    public static final int left = 2131361946;
    public static final int line = 2131361843;
    public static final int line_1 = 2131361969;
    public static final int line_center = 2131361999;
    public static final int line_content_top = 2131362110;
    public static final int line_top = 2131361905;
    /**
     * R$style also has a listview field, 2131099665. The two names match but the values are
     * unrelated.
     */
    public static final int listview = 2131361812;
    public static final int loading = 2131361862;
    public static final int ok = 2131361972;
    public static final int ok_text = 2131361973;
    public static final int overlay = 2131361935;
    public static final int p1 = 2131362048;
    public static final int p2 = 2131362051;
    public static final int p3 = 2131362054;
    public static final int pho_image = 2131361860;
    public static final int pho_image_gif = 2131361861;
    public static final int point_1 = 2131362094;
    public static final int popLayoutId = 2131362008;
    /**
     * progressBar (2131361979) and progressbar (2131361954) differ only in letter case. Java
     * treats them as two fields with two different values, so the spelling used decides which id
     * is meant.
     */
    public static final int progressBar = 2131361979;
    public static final int progressbar = 2131361954;
    /**
     * The five ptr_classic_header_rotate_view ids are 2131361948 to 2131361952, in an order
     * different from their names: _header_text is lowest, then _header_title, _header_last_update,
     * the bare _rotate_view and _progressbar.
     */
    public static final int ptr_classic_header_rotate_view = 2131361951;
    public static final int ptr_classic_header_rotate_view_header_last_update = 2131361950;
    public static final int ptr_classic_header_rotate_view_header_text = 2131361948;
    public static final int ptr_classic_header_rotate_view_header_title = 2131361949;
    public static final int ptr_classic_header_rotate_view_progressbar = 2131361952;
    public static final int ptrlistlayout = 2131361818;
    /**
     * quote_article_card is 2131361871, but quote_article_card_2 is 2131362044, next to
     * quote_comment_card at 2131362045. A shared prefix gives no closeness in value here.
     */
    public static final int quote_article_card = 2131361871;
    public static final int quote_article_card_2 = 2131362044;
    public static final int quote_comment_card = 2131362045;
    public static final int recyclerview = 2131361990;
    public static final int recyclerview_menu = 2131361970;
    public static final int recyclerview_share = 2131361968;
    public static final int right = 2131361947;
    public static final int rlRichpushTitleBar = 2131362011;
    public static final int rl_tab_icon = 2131362088;
    public static final int save = 2131361942;
    public static final int scrollview = 2131361930;
    public static final int search_item = 2131362071;
    public static final int selector_image = 2131362097;
    public static final int selector_video = 2131362098;
    public static final int statelayout = 2131362020;
    public static final int statemask = 2131361814;
    public static final int sub_1 = 2131361913;
    public static final int sub_2 = 2131361914;
    public static final int suckeffect = 2131361811;
    public static final int tab_host = 2131362060;
    public static final int tab_tip = 2131361895;
    public static final int tabhost = 2131361940;
    public static final int tagcell = 2131362006;
    public static final int tip = 2131362093;
    public static final int tips_message = 2131361958;
    public static final int tips_title = 2131361957;
    public static final int title = 2131362092;
    /**
     * titlebar (2131361794) and titlebar_real (2131362103) are far apart. titlebar_title_tv and
     * titlebar_right_iv are adjacent at 2131361816 and 2131361817, but titlebar_right_tv is
     * 2131361825. R$layout.titlebar (2130903154) and R$color.titlebar (2131296298) reuse the name
     * with unrelated values.
     */
    public static final int titlebar = 2131361794;
    public static final int titlebar_real = 2131362103;
    public static final int titlebar_right_iv = 2131361817;
    public static final int titlebar_right_tv = 2131361825;
    public static final int titlebar_title_tv = 2131361816;
    public static final int toast = 2131362101;
    public static final int top = 2131362024;
    public static final int touchmask = 2131361933;
    public static final int tv = 2131362007;
    public static final int tv1 = 2131361842;
    public static final int tvRichpushTitle = 2131362014;
    public static final int tv_ad_tag = 2131362017;
    public static final int tv_ad_time = 2131362087;
    public static final int tv_address = 2131362133;
    public static final int tv_appname = 2131361809;
    public static final int tv_articlecount = 2131361852;
    public static final int tv_comment_bottom = 2131362018;
    public static final int tv_comment_total = 2131361890;
    public static final int tv_content = 2131361870;
    public static final int tv_content_origin = 2131361898;
    public static final int tv_content_text = 2131361912;
    public static final int tv_count = 2131361858;
    public static final int tv_count_view = 2131361857;
    public static final int tv_date = 2131361863;
    public static final int tv_des = 2131361845;
    public static final int tv_desc = 2131361841;
    public static final int tv_error = 2131361830;
    public static final int tv_error_tip = 2131361960;
    public static final int tv_fans = 2131362003;
    public static final int tv_fans_count = 2131362002;
    public static final int tv_favorite = 2131361888;
    public static final int tv_follow = 2131362001;
    public static final int tv_follow_count = 2131362000;
    public static final int tv_follow_fans_count = 2131362122;
    public static final int tv_img_count = 2131361855;
    public static final int tv_info = 2131361916;
    public static final int tv_length = 2131361929;
    public static final int tv_look_report = 2131361884;
    public static final int tv_message = 2131361963;
    public static final int tv_mimeType = 2131361902;
    public static final int tv_name = 2131361915;
    public static final int tv_nick = 2131361882;
    public static final int tv_nickname = 2131362126;
    public static final int tv_num = 2131361909;
    public static final int tv_num_index = 2131361836;
    public static final int tv_num_total = 2131361837;
    public static final int tv_phonenum = 2131362129;
    public static final int tv_post = 2131362131;
    public static final int tv_praise = 2131361856;
    public static final int tv_praise_bottom = 2131362019;
    public static final int tv_qq = 2131362055;
    public static final int tv_quote_name = 2131362114;
    public static final int tv_report = 2131361889;
    /**
     * tv_searchinput_hint (2131361977) is one above layout_searchinput_hint (2131361976), a rare
     * case where related names sit together here.
     */
    public static final int tv_searchinput_hint = 2131361977;
    public static final int tv_selected = 2131361877;
    public static final int tv_sign = 2131361997;
    public static final int tv_size = 2131361903;
    public static final int tv_sort = 2131361866;
    public static final int tv_stat = 2131361925;
    public static final int tv_tab_item_icon = 2131362090;
    public static final int tv_text_1 = 2131361826;
    public static final int tv_time = 2131361879;
    public static final int tv_tip = 2131361867;
    public static final int tv_tip_onlytext = 2131362021;
    public static final int tv_title = 2131361844;
    public static final int tv_title_phonenum = 2131361975;
    public static final int tv_tophonelogin = 2131362056;
    public static final int tv_topic_des = 2131362109;
    public static final int tv_topic_name = 2131362119;
    public static final int tv_topic_title = 2131362108;
    public static final int tv_topics = 2131361849;
    public static final int tv_unread = 2131361911;
    public static final int tv_user_info = 2131361991;
    public static final int tv_user_name = 2131361897;
    public static final int tv_user_sign = 2131362121;
    public static final int tv_version = 2131361810;
    public static final int tv_video_url = 2131361904;
    public static final int tv_wb = 2131362049;
    public static final int tv_wx = 2131362052;
    public static final int unread_count = 2131362091;
    public static final int view_out = 2131361936;
    public static final int viewpager = 2131361832;
    /**
     * webView (2131361978), fullWebView (2131362015) and wvPopwin (2131362009) are three unrelated
     * values despite their similar names.
     */
    public static final int webView = 2131361978;
    public static final int wvPopwin = 2131362009;
    public static final int zoomin = 2131361944;
    public static final int zoomout = 2131361945;
}
