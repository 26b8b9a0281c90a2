/*
 * Holds ids for color resources in a block starting at 2131296256 (bg_ripple). Most fields take
 * values in name order, one apart, up to yellow at 2131296310. The btn_ entries and
 * main_tab_text_color_selector are listed among them by name but hold the top values 2131296311 to
 * 2131296318, so listing order is not value order here.
 */
package com.zenrafen.android;

public final class R$color {
    public static final int bg_ripple = 2131296256;
    public static final int black = 2131296257;
    public static final int black_10 = 2131296258;
    /**
     * black_10 (2131296258) and gb_black_10 (2131296274) are separate entries with their own
     * values; choosing one never resolves to the other.
     */
    public static final int black_20 = 2131296259;
    public static final int black_30 = 2131296260;
    public static final int black_40 = 2131296261;
    public static final int black_43 = 2131296262;
    public static final int black_50 = 2131296263;
    public static final int black_60 = 2131296264;
    public static final int black_70 = 2131296265;
    public static final int black_80 = 2131296266;
    public static final int black_half = 2131296267;
    public static final int blue = 2131296268;
    /**
     * btn_color_enable_green_gray begins the run of higher values at 2131296311. The next six btn_
     * fields follow it one apart, and main_tab_text_color_selector ends the run at 2131296318.
     */
    public static final int btn_color_enable_green_gray = 2131296311;
    public static final int btn_color_selector_green_gray = 2131296312;
    public static final int btn_text_color_graffit = 2131296313;
    public static final int btn_text_color_selector = 2131296314;
    public static final int btn_text_color_selector_gary_black = 2131296315;
    public static final int btn_text_color_selector_gary_white = 2131296316;
    public static final int btn_text_color_selector_white_orange = 2131296317;
    public static final int cont1 = 2131296269;
    public static final int cont2 = 2131296270;
    public static final int cont3 = 2131296271;
    public static final int full_transparent = 2131296272;
    public static final int gb_black = 2131296273;
    public static final int gb_black_10 = 2131296274;
    public static final int gb_black_30 = 2131296275;
    public static final int gb_black_36 = 2131296276;
    public static final int gb_black_60 = 2131296277;
    public static final int gb_black_80 = 2131296278;
    public static final int gb_blue = 2131296279;
    public static final int gb_gray_f2 = 2131296280;
    public static final int gb_gray_f8 = 2131296281;
    public static final int gb_green = 2131296282;
    public static final int gb_green_36 = 2131296283;
    public static final int gb_green_60 = 2131296284;
    public static final int gb_green_a = 2131296285;
    public static final int gb_orange = 2131296286;
    public static final int gb_red = 2131296287;
    public static final int gb_red_60 = 2131296288;
    public static final int gold = 2131296289;
    public static final int gray = 2131296290;
    public static final int gray_light = 2131296291;
    public static final int green = 2131296292;
    public static final int line_divider = 2131296293;
    /**
     * Although it is listed between line_divider and mineheader_overlay, this field holds
     * 2131296318, the highest value in the class, above yellow's 2131296310.
     */
    public static final int main_tab_text_color_selector = 2131296318;
    public static final int mineheader_overlay = 2131296294;
    public static final int orige = 2131296295;
    public static final int progressbar_color = 2131296296;
    public static final int red = 2131296297;
    public static final int titlebar = 2131296298;
    public static final int view_background = 2131296299;
    public static final int white = 2131296300;
    public static final int white_10 = 2131296301;
    public static final int white_20 = 2131296302;
    public static final int white_30 = 2131296303;
    public static final int white_40 = 2131296304;
    public static final int white_60 = 2131296305;
    public static final int white_80 = 2131296306;
    public static final int white_90 = 2131296307;
    public static final int white_95 = 2131296308;
    public static final int white_half = 2131296309;
    public static final int yellow = 2131296310;
}
