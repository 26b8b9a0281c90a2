/*
 * Holds ids for dimension resources, from 2131165184 to 2131165201. line_height is listed fourth
 * but holds the lowest value, 2131165184, and the three item_feed_ fields follow it at 2131165185
 * to 2131165187, so this block is not in name order.
 */
package com.zenrafen.android;

public final class R$dimen {
    public static final int item_feed_padding_h = 2131165185;
    public static final int item_feed_padding_top = 2131165186;
    public static final int item_feed_padding_v = 2131165187;
    public static final int line_height = 2131165184;
    public static final int line_spacing_extra_a = 2131165188;
    public static final int main_tabhost_height = 2131165189;
    public static final int pop_top_distance = 2131165190;
    public static final int popmenu_item_height = 2131165191;
    public static final int popmenu_item_width = 2131165192;
    public static final int popmenu_pading = 2131165193;
    public static final int popmenu_right_marign = 2131165194;
    public static final int popmenu_top_marign = 2131165195;
    public static final int textsize_des = 2131165196;
    public static final int textsize_small = 2131165197;
    public static final int textsize_stat = 2131165198;
    public static final int textsize_super_title = 2131165199;
    public static final int textsize_title = 2131165200;
    public static final int titlebar_height = 2131165201;
}
