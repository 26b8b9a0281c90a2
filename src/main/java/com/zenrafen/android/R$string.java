/*
 * Holds ids for string resources: 153 fields in name order, with values rising by one per line
 * from 2131427328 (app_name) to 2131427480 (topic_feed_count). Values track position, so
 * ssdk_alipay at 2131427407 is 79 above the start and is the 80th field. The int fields are
 * compile-time constants, so code built against them keeps the literal it saw at build time.
 */
package com.zenrafen.android;

public final class R$string {
    public static final int app_name = 2131427328;
    public static final int article_empty = 2131427329;
    public static final int article_publish_time = 2131427330;
    public static final int articleinfo_praise_count = 2131427331;
    public static final int bind_phone_exist = 2131427332;
    public static final int bind_phone_exist_btn_bind = 2131427333;
    public static final int bind_phone_exist_btn_login = 2131427334;
    public static final int check_version_has_newest = 2131427335;
    public static final int check_version_is_newest = 2131427336;
    public static final int comment_empty = 2131427337;
    public static final int comment_input_hint = 2131427338;
    public static final int comment_send_fail = 2131427339;
    public static final int comment_send_success = 2131427340;
    public static final int content_empty = 2131427341;
    /**
     * The nine cube_ptr_ strings take 2131427342 to 2131427350 and the five cube_views_load_more_
     * strings take 2131427351 to 2131427355. They sort into place by name like any other entry.
     */
    public static final int cube_ptr_hours_ago = 2131427342;
    public static final int cube_ptr_last_update = 2131427343;
    public static final int cube_ptr_minutes_ago = 2131427344;
    public static final int cube_ptr_pull_down = 2131427345;
    public static final int cube_ptr_pull_down_to_refresh = 2131427346;
    public static final int cube_ptr_refresh_complete = 2131427347;
    public static final int cube_ptr_refreshing = 2131427348;
    public static final int cube_ptr_release_to_refresh = 2131427349;
    public static final int cube_ptr_seconds_ago = 2131427350;
    public static final int cube_views_load_more_click_to_load_more = 2131427351;
    public static final int cube_views_load_more_error = 2131427352;
    public static final int cube_views_load_more_loaded_empty = 2131427353;
    public static final int cube_views_load_more_loaded_no_more = 2131427354;
    public static final int cube_views_load_more_loading = 2131427355;
    public static final int def_nickname = 2131427356;
    public static final int def_user_sign = 2131427357;
    public static final int edituserinfo_des_hint = 2131427358;
    public static final int edituserinfo_fail = 2131427359;
    public static final int edituserinfo_phonenum_hint = 2131427360;
    public static final int edituserinfo_success = 2131427361;
    public static final int error_create_frequently = 2131427362;
    public static final int error_do_anything = 2131427363;
    public static final int error_sensitive_word = 2131427364;
    /**
     * _fail sorts before _success, so favorite_add_fail (2131427365) is one below
     * favorite_add_success (2131427366), and favorite_del_fail and favorite_del_success follow the
     * same way at 2131427367 and 2131427368.
     */
    public static final int favorite_add_fail = 2131427365;
    public static final int favorite_add_success = 2131427366;
    public static final int favorite_del_fail = 2131427367;
    public static final int favorite_del_success = 2131427368;
    public static final int feedback_content_hint = 2131427369;
    public static final int feedback_fail = 2131427370;
    public static final int feedback_phonenum_hint = 2131427371;
    public static final int feedback_success = 2131427372;
    public static final int get_smscode_fail = 2131427373;
    public static final int img_upload_fail = 2131427374;
    /**
     * A longer name with the same start sorts right after the shorter one. So login_fail
     * (2131427375) is followed by login_fail_blacklist (2131427376) and then login_success
     * (2131427377), and a _fail string is not always directly below its _success string.
     */
    public static final int login_fail = 2131427375;
    public static final int login_fail_blacklist = 2131427376;
    public static final int login_success = 2131427377;
    public static final int message_comment_empty = 2131427378;
    public static final int message_notify_empty = 2131427379;
    public static final int message_praise_empty = 2131427380;
    public static final int my_article_empty = 2131427381;
    public static final int my_comment_empty = 2131427382;
    public static final int my_favorite_article_empty = 2131427383;
    public static final int my_favorite_topic_empty = 2131427384;
    public static final int need_login = 2131427385;
    public static final int phonenum_format_error = 2131427386;
    public static final int publish_content_empty = 2131427387;
    public static final int publish_content_err = 2131427388;
    public static final int publish_content_hint = 2131427389;
    public static final int publish_content_outofbounds = 2131427390;
    public static final int publish_fail = 2131427391;
    public static final int publish_fail_blacklist = 2131427392;
    /**
     * publish_fail_sensitivewords (2131427393) and error_sensitive_word (2131427364) are separate
     * strings with separate ids, even though the names are alike.
     */
    public static final int publish_fail_sensitivewords = 2131427393;
    public static final int publish_success = 2131427394;
    public static final int publish_title_empty = 2131427395;
    public static final int publish_title_hint = 2131427396;
    public static final int register_fail = 2131427397;
    public static final int register_hint = 2131427398;
    public static final int register_name_hint = 2131427399;
    public static final int register_success = 2131427400;
    public static final int register_user_agreement = 2131427401;
    public static final int save_img_fail = 2131427402;
    public static final int save_img_success = 2131427403;
    public static final int share_fail = 2131427404;
    public static final int share_success = 2131427405;
    public static final int smscode_error = 2131427406;
    /**
     * The ssdk_ fields fill the 73 consecutive values from 2131427407 to 2131427479. Each
     * _client_inavailable entry sits right after the name it extends only when the rest of the
     * name is identical; a name that differs by one underscore sorts elsewhere.
     */
    public static final int ssdk_alipay = 2131427407;
    public static final int ssdk_alipay_client_inavailable = 2131427408;
    public static final int ssdk_bluetooth = 2131427409;
    public static final int ssdk_douban = 2131427410;
    public static final int ssdk_dropbox = 2131427411;
    public static final int ssdk_email = 2131427412;
    public static final int ssdk_evernote = 2131427413;
    public static final int ssdk_facebook = 2131427414;
    public static final int ssdk_facebookmessenger = 2131427415;
    public static final int ssdk_facebookmessenger_client_inavailable = 2131427416;
    public static final int ssdk_flickr = 2131427417;
    public static final int ssdk_foursquare = 2131427418;
    public static final int ssdk_google_plus_client_inavailable = 2131427419;
    public static final int ssdk_googleplus = 2131427420;
    public static final int ssdk_instagram = 2131427421;
    public static final int ssdk_instagram_client_inavailable = 2131427422;
    public static final int ssdk_instapager_email_or_password_incorrect = 2131427423;
    public static final int ssdk_instapager_login_html = 2131427424;
    public static final int ssdk_instapaper = 2131427425;
    public static final int ssdk_instapaper_email = 2131427426;
    public static final int ssdk_instapaper_login = 2131427427;
    public static final int ssdk_instapaper_logining = 2131427428;
    public static final int ssdk_instapaper_pwd = 2131427429;
    public static final int ssdk_kaixin = 2131427430;
    public static final int ssdk_kakaostory = 2131427431;
    public static final int ssdk_kakaostory_client_inavailable = 2131427432;
    public static final int ssdk_kakaotalk = 2131427433;
    public static final int ssdk_kakaotalk_client_inavailable = 2131427434;
    public static final int ssdk_laiwang = 2131427435;
    public static final int ssdk_laiwang_client_inavailable = 2131427436;
    public static final int ssdk_laiwangmoments = 2131427437;
    public static final int ssdk_line = 2131427438;
    public static final int ssdk_line_client_inavailable = 2131427439;
    public static final int ssdk_linkedin = 2131427440;
    public static final int ssdk_mingdao = 2131427441;
    public static final int ssdk_mingdao_share_content = 2131427442;
    public static final int ssdk_neteasemicroblog = 2131427443;
    public static final int ssdk_pinterest = 2131427444;
    public static final int ssdk_pinterest_client_inavailable = 2131427445;
    public static final int ssdk_plurk = 2131427446;
    public static final int ssdk_pocket = 2131427447;
    public static final int ssdk_qq = 2131427448;
    public static final int ssdk_qq_client_inavailable = 2131427449;
    public static final int ssdk_qzone = 2131427450;
    public static final int ssdk_renren = 2131427451;
    public static final int ssdk_share_to_facebook = 2131427452;
    public static final int ssdk_share_to_googleplus = 2131427453;
    public static final int ssdk_share_to_mingdao = 2131427454;
    public static final int ssdk_share_to_qq = 2131427455;
    public static final int ssdk_share_to_qzone = 2131427456;
    public static final int ssdk_share_to_qzone_default = 2131427457;
    public static final int ssdk_shortmessage = 2131427458;
    public static final int ssdk_sinaweibo = 2131427459;
    public static final int ssdk_sohumicroblog = 2131427460;
    public static final int ssdk_sohusuishenkan = 2131427461;
    public static final int ssdk_tencentweibo = 2131427462;
    public static final int ssdk_tumblr = 2131427463;
    public static final int ssdk_twitter = 2131427464;
    public static final int ssdk_use_login_button = 2131427465;
    public static final int ssdk_vkontakte = 2131427466;
    public static final int ssdk_website = 2131427467;
    public static final int ssdk_wechat = 2131427468;
    public static final int ssdk_wechat_client_inavailable = 2131427469;
    public static final int ssdk_wechatfavorite = 2131427470;
    public static final int ssdk_wechatmoments = 2131427471;
    public static final int ssdk_weibo_oauth_regiseter = 2131427472;
    public static final int ssdk_weibo_upload_content = 2131427473;
    public static final int ssdk_whatsapp = 2131427474;
    public static final int ssdk_whatsapp_client_inavailable = 2131427475;
    public static final int ssdk_yixin = 2131427476;
    public static final int ssdk_yixin_client_inavailable = 2131427477;
    public static final int ssdk_yixinmoments = 2131427478;
    public static final int ssdk_youdao = 2131427479;
    public static final int topic_feed_count = 2131427480;
}
