package com.zenrafen.android;

/**
 * Holds ids for layout resources: 121 fields listed in character-code name order, with values
 * rising by one per line from 2130903040 (about_view) to 2130903160 (userinfo_edit_view). A
 * field's distance from the start gives its place; main_view is 2130903136, 96 above the start, so
 * 96 fields precede it. These compile-time constants are copied into calling code when it
 * compiles, so callers must be rebuilt to see a change.
 */
public final class R$layout {
    public static final int about_view = 2130903040;
    /**
     * actionsheet (2130903041) and cell_actionsheet (2130903046) are separate layouts.
     * R$style.ActionSheet (2131099650) is a resource of another kind with an unrelated value.
     */
    public static final int actionsheet = 2130903041;
    public static final int article_details_view = 2130903042;
    public static final int base_list_view = 2130903043;
    public static final int bind_phone_number_view = 2130903044;
    public static final int browse_pictures_view = 2130903045;
    /**
     * The cell_ fields fill the unbroken run from 2130903046 (cell_actionsheet) to 2130903083
     * (cell_user_column), 38 values, because no other name sorts between them.
     */
    public static final int cell_actionsheet = 2130903046;
    public static final int cell_article_ad = 2130903047;
    public static final int cell_article_big_cover = 2130903048;
    public static final int cell_article_comment_empty = 2130903049;
    public static final int cell_article_details_topic = 2130903050;
    public static final int cell_article_image_grid = 2130903051;
    public static final int cell_article_need_praise = 2130903052;
    public static final int cell_article_quote = 2130903053;
    public static final int cell_article_small_cover = 2130903054;
    public static final int cell_article_topic = 2130903055;
    public static final int cell_article_topic_2 = 2130903056;
    public static final int cell_big_picture_browse = 2130903057;
    public static final int cell_bigevent_date = 2130903058;
    public static final int cell_bigevent_datefirst = 2130903059;
    public static final int cell_bigevent_empty = 2130903060;
    public static final int cell_bigevent_node = 2130903061;
    public static final int cell_choose_localimage = 2130903062;
    public static final int cell_comment = 2130903063;
    public static final int cell_comment_sub_title = 2130903064;
    public static final int cell_comment_to_me = 2130903065;
    public static final int cell_community_elite_topic = 2130903066;
    public static final int cell_dev_qiniu_cloud_res = 2130903067;
    public static final int cell_dev_tipoff = 2130903068;
    public static final int cell_list_sub_title_b = 2130903069;
    public static final int cell_local_imagegroup = 2130903070;
    public static final int cell_mine_menu = 2130903071;
    public static final int cell_msg_system_notify = 2130903072;
    public static final int cell_multi_share_dialog_item = 2130903073;
    public static final int cell_my_create_comment = 2130903074;
    public static final int cell_praise_to_me = 2130903075;
    public static final int cell_recommend_vuser_2in1 = 2130903076;
    public static final int cell_recommend_vuser_2in1_sub = 2130903077;
    public static final int cell_search_article = 2130903078;
    public static final int cell_search_history = 2130903079;
    public static final int cell_share = 2130903080;
    public static final int cell_update_img = 2130903081;
    public static final int cell_user_base = 2130903082;
    public static final int cell_user_column = 2130903083;
    public static final int comment_publish_view = 2130903084;
    public static final int comment_talk_list_view = 2130903085;
    public static final int community_follow_resource_view = 2130903086;
    public static final int community_view = 2130903087;
    public static final int crop_view = 2130903088;
    /**
     * cube_ptr_classic_default_header and cube_views_load_more_default_footer are layouts at
     * 2130903089 and 2130903090. R$id entries with the same prefixes, such as
     * cube_views_load_more_default_footer_text_view (2131361955), lie in a different range.
     */
    public static final int cube_ptr_classic_default_header = 2130903089;
    public static final int cube_views_load_more_default_footer = 2130903090;
    public static final int dialog_add_quote_link = 2130903091;
    /**
     * dialog_article_publis_add_topic (2130903092) sorts before dialog_article_publish_confirm
     * (2130903093) because, after "publis", '_' (95) is compared with 'h' (104).
     */
    public static final int dialog_article_publis_add_topic = 2130903092;
    public static final int dialog_article_publish_confirm = 2130903093;
    public static final int dialog_article_publish_success = 2130903094;
    public static final int dialog_loading = 2130903095;
    public static final int dialog_publish_article_choose_type = 2130903096;
    public static final int dialog_share = 2130903097;
    public static final int dialog_share_multi = 2130903098;
    /**
     * dialog_tip, dialog_tip_gb and dialog_tip_gb_b take 2130903099 to 2130903101, shortest name
     * first, since a prefix sorts ahead of its extensions.
     */
    public static final int dialog_tip = 2130903099;
    public static final int dialog_tip_gb = 2130903100;
    public static final int dialog_tip_gb_b = 2130903101;
    public static final int dialog_tipoff_publish_success = 2130903102;
    public static final int favorite_pager_view = 2130903103;
    public static final int feedbback_view = 2130903104;
    public static final int find_view = 2130903105;
    public static final int generic_webview = 2130903106;
    public static final int graffit_view = 2130903107;
    public static final int header_article_details_topics = 2130903108;
    public static final int header_article_imagegrid_content = 2130903109;
    public static final int header_article_text_content = 2130903110;
    public static final int header_article_title = 2130903111;
    public static final int header_bigevent = 2130903112;
    public static final int header_bigevent_in_topicarticlesublist = 2130903113;
    public static final int header_community_elite_topics = 2130903114;
    public static final int header_community_newest_sort = 2130903115;
    public static final int header_follow_vuser_empty = 2130903116;
    public static final int header_mine = 2130903117;
    public static final int header_search_hot_tag = 2130903118;
    public static final int header_search_hot_tag_black = 2130903119;
    public static final int item_popmenu = 2130903120;
    public static final int jpush_popwin_layout = 2130903121;
    public static final int jpush_webview_layout = 2130903122;
    public static final int layout_article_item_usertop = 2130903123;
    /**
     * R$id has a field with this same name at 2131361850. One value names a layout and the other
     * an id, so they cannot replace each other.
     */
    public static final int layout_articlecell_bottom_stat = 2130903124;
    public static final int layout_content_state = 2130903125;
    public static final int layout_def_ticker = 2130903126;
    public static final int layout_developer = 2130903127;
    public static final int layout_item_bottom_line = 2130903128;
    public static final int layout_myitem_top = 2130903129;
    public static final int layout_popmenu_divider = 2130903130;
    public static final int layout_quote_article_card = 2130903131;
    public static final int layout_quote_article_card_2 = 2130903132;
    public static final int layout_quote_comment_card = 2130903133;
    public static final int local_image_grid_view = 2130903134;
    public static final int login_view_thirdparty = 2130903135;
    public static final int main_view = 2130903136;
    public static final int message_pager_view = 2130903137;
    public static final int mine_view = 2130903138;
    public static final int mould_share_image = 2130903139;
    public static final int my_create_pager_view = 2130903140;
    public static final int phone_login_view = 2130903141;
    public static final int popmenu = 2130903142;
    public static final int recommend_view = 2130903143;
    public static final int register_edit_view = 2130903144;
    public static final int search_view = 2130903145;
    public static final int setting_view = 2130903146;
    public static final int splash_view_2 = 2130903147;
    public static final int tabhost_main_tab_btn_item = 2130903148;
    public static final int tabhost_scrollbottomline_tab_btn_item = 2130903149;
    public static final int tabhost_scrollbottomline_tab_btn_item_a = 2130903150;
    public static final int tabhost_scrollbottomline_tab_btn_item_b = 2130903151;
    public static final int text_input_view = 2130903152;
    public static final int tipoff_publish_view = 2130903153;
    public static final int titlebar = 2130903154;
    public static final int toast_layout = 2130903155;
    public static final int topic_bigevent_list_view = 2130903156;
    public static final int topic_view = 2130903157;
    public static final int ugc_publish_view = 2130903158;
    /**
     * user_info_view (2130903159) comes before userinfo_edit_view (2130903160) because '_' (95)
     * sorts before 'i' (105).
     */
    public static final int user_info_view = 2130903159;
    public static final int userinfo_edit_view = 2130903160;
}
