/*
 * Holds ids for array resources; the six values rise by one in name order from 2131230720
 * (content_loading_array) to 2131230725.
 */
package com.zenrafen.android;

public final class R$array {
    public static final int content_loading_array = 2131230720;
    public static final int error_load_array = 2131230721;
    public static final int error_network_array = 2131230722;
    public static final int search_empty_array = 2131230723;
    public static final int topic_header_color_array = 2131230724;
    public static final int userinfo_header_color_array = 2131230725;
}
