/*
 * Holds ids for custom view attributes, with values from 2130771968 to 2130772040. The fields are
 * listed by name, but the values come in runs that R$styleable relies on. Each array there lists
 * one run in ascending order, and its index constants point back into that run. Callers embed
 * these compile-time constants as literals, so they must be recompiled when a value changes.
 */
package com.zenrafen.android;

public final class R$attr {
    /**
     * MMC_des (2130771995) lies between MMC_title (2130771994) and MMC_image (2130771996). That is
     * why R$styleable.MineMenuCell_MMC_des is index 1 rather than 0: the MineMenuCell array is
     * ordered by value, not by name.
     */
    public static final int MMC_des = 2130771995;
    public static final int MMC_image = 2130771996;
    public static final int MMC_title = 2130771994;
    public static final int actualImageScaleType = 2130771980;
    /**
     * background, at 2130772035, is the last of the seven tab_button values (2130772029 to
     * 2130772035), so R$styleable.tab_button_background is 6.
     */
    public static final int background = 2130772035;
    public static final int backgroundImage = 2130771981;
    public static final int bottomlinetabhost_item_layout_id = 2130772028;
    public static final int bottomlinetabhost_line_color = 2130772027;
    public static final int cell_is_center = 2130772025;
    public static final int cell_layout_id = 2130772024;
    public static final int corner_radius_all = 2130772008;
    public static final int corner_radius_bottomleft = 2130772012;
    public static final int corner_radius_bottomright = 2130772011;
    public static final int corner_radius_topleft = 2130772009;
    public static final int corner_radius_topright = 2130772010;
    public static final int divide_horizontal = 2130772022;
    public static final int divide_vertical = 2130772023;
    public static final int drawableBottom = 2130772034;
    public static final int drawableTop = 2130772033;
    /**
     * fadeDuration, at 2130771969, opens the GenericDraweeView run, which covers the 25 values up
     * to roundingBorderPadding at 2130771993.
     */
    public static final int fadeDuration = 2130771969;
    public static final int failureImage = 2130771975;
    public static final int failureImageScaleType = 2130771976;
    /**
     * fontPath holds 2130771968, the lowest value here, and it is in none of the R$styleable
     * arrays, so no index constant there reads it.
     */
    public static final int fontPath = 2130771968;
    public static final int horn_direction = 2130772015;
    public static final int horn_height = 2130772021;
    public static final int horn_position_offsize_bottom = 2130772019;
    public static final int horn_position_offsize_left = 2130772016;
    public static final int horn_position_offsize_right = 2130772018;
    public static final int horn_position_offsize_top = 2130772017;
    public static final int horn_width = 2130772020;
    public static final int imgHeight = 2130772032;
    public static final int imgWidth = 2130772031;
    public static final int layout_stroke_color = 2130772014;
    public static final int layout_stroke_width = 2130772013;
    public static final int overlayImage = 2130771982;
    public static final int placeholderImage = 2130771971;
    public static final int placeholderImageScaleType = 2130771972;
    public static final int pressedStateOverlayImage = 2130771983;
    public static final int progressBarAutoRotateInterval = 2130771979;
    public static final int progressBarImage = 2130771977;
    public static final int progressBarImageScaleType = 2130771978;
    /**
     * ptr_content (2130771999) is the second of the eight ptr_ values that form
     * R$styleable.PtrFrameLayout, which starts at ptr_header (2130771998). ptr_rotate_ani_time
     * (2130771997) sits just before them and belongs to PtrClassicHeader instead.
     */
    public static final int ptr_content = 2130771999;
    public static final int ptr_duration_to_close = 2130772002;
    public static final int ptr_duration_to_close_header = 2130772003;
    public static final int ptr_header = 2130771998;
    public static final int ptr_keep_header_when_refresh = 2130772005;
    public static final int ptr_pull_to_fresh = 2130772004;
    public static final int ptr_ratio_of_header_height_to_refresh = 2130772001;
    public static final int ptr_resistance = 2130772000;
    public static final int ptr_rotate_ani_time = 2130771997;
    public static final int retryImage = 2130771973;
    public static final int retryImageScaleType = 2130771974;
    public static final int rl_adjustWidth = 2130772007;
    public static final int rl_aspectRatio = 2130772006;
    public static final int roundAsCircle = 2130771984;
    public static final int roundBottomLeft = 2130771989;
    public static final int roundBottomRight = 2130771988;
    public static final int roundTopLeft = 2130771986;
    public static final int roundTopRight = 2130771987;
    public static final int roundWithOverlayColor = 2130771990;
    public static final int roundedCornerRadius = 2130771985;
    public static final int roundingBorderColor = 2130771992;
    public static final int roundingBorderPadding = 2130771993;
    public static final int roundingBorderWidth = 2130771991;
    public static final int singleline = 2130772026;
    public static final int tabtext = 2130772029;
    /**
     * tiker_indicator_drawable (2130772037) starts the four-value tiker_indicator run.
     * tiker_layout_id (2130772036) forms the one-entry tiker array on its own, so the two groups
     * share a prefix but not an array.
     */
    public static final int tiker_indicator_drawable = 2130772037;
    public static final int tiker_indicator_margin = 2130772038;
    public static final int tiker_indicator_w = 2130772039;
    public static final int tiker_indicator_w_selected = 2130772040;
    public static final int tiker_layout_id = 2130772036;
    public static final int txtSize = 2130772030;
    public static final int viewAspectRatio = 2130771970;
}
