/*
 * Holds int identifiers for animation resources, one public static final constant per name, with
 * values rising by one per line from 2130968576 to 2130968594. Each is a compile-time constant, so
 * code compiled against this class keeps the literal it saw and only picks up a changed value once
 * it is recompiled.
 */
package com.zenrafen.android;

public final class R$anim {
    public static final int alpha_enter = 2130968576;
    public static final int alpha_enter_200 = 2130968577;
    public static final int alpha_exit = 2130968578;
    public static final int alpha_exit_200 = 2130968579;
    public static final int anim_null = 2130968580;
    public static final int bottom_to_current = 2130968581;
    public static final int current_to_bottom = 2130968582;
    public static final int current_to_left = 2130968583;
    public static final int current_to_right = 2130968584;
    public static final int current_to_top = 2130968585;
    public static final int left_to_current = 2130968586;
    public static final int push_up_in = 2130968587;
    public static final int push_up_out = 2130968588;
    public static final int right_to_current = 2130968589;
    public static final int top_to_current = 2130968590;
    public static final int zoom_enter = 2130968591;
    public static final int zoom_enter_dialog = 2130968592;
    public static final int zoom_exit = 2130968593;
    public static final int zoom_exit_dialog = 2130968594;
}
