/*
 * Pairs arrays of attribute ids with index constants. Each int[] lists R$attr values in ascending
 * order, and each Name_attr int gives the position of that attribute in the array named Name. A
 * lookup reads array[index]: GenericDraweeView[GenericDraweeView_actualImageScaleType] is
 * GenericDraweeView[11], which holds 2130771980, the value of R$attr.actualImageScaleType. The int
 * fields are compile-time constants copied into callers and the int[] fields are not, so an index
 * and its array must change together.
 */
package com.zenrafen.android;

public final class R$styleable {
    /**
     * 25 entries from 2130771969 to 2130771993 with no gap. The run starts at R$attr.fadeDuration,
     * so each index equals the attribute's value minus 2130771969; for roundingBorderPadding,
     * 2130771993 − 2130771969 = 24.
     */
    public static final int[] GenericDraweeView = {2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993};
    public static final int GenericDraweeView_actualImageScaleType = 11;
    public static final int GenericDraweeView_backgroundImage = 12;
    public static final int GenericDraweeView_fadeDuration = 0;
    public static final int GenericDraweeView_failureImage = 6;
    public static final int GenericDraweeView_failureImageScaleType = 7;
    public static final int GenericDraweeView_overlayImage = 13;
    public static final int GenericDraweeView_placeholderImage = 2;
    public static final int GenericDraweeView_placeholderImageScaleType = 3;
    public static final int GenericDraweeView_pressedStateOverlayImage = 14;
    public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
    public static final int GenericDraweeView_progressBarImage = 8;
    public static final int GenericDraweeView_progressBarImageScaleType = 9;
    public static final int GenericDraweeView_retryImage = 4;
    public static final int GenericDraweeView_retryImageScaleType = 5;
    public static final int GenericDraweeView_roundAsCircle = 15;
    /**
     * roundBottomLeft is 20 and roundBottomRight is 19, even though Left sorts first by name,
     * because R$attr gives roundBottomRight the smaller value (2130771988 against 2130771989).
     */
    public static final int GenericDraweeView_roundBottomLeft = 20;
    public static final int GenericDraweeView_roundBottomRight = 19;
    public static final int GenericDraweeView_roundTopLeft = 17;
    public static final int GenericDraweeView_roundTopRight = 18;
    public static final int GenericDraweeView_roundWithOverlayColor = 21;
    public static final int GenericDraweeView_roundedCornerRadius = 16;
    public static final int GenericDraweeView_roundingBorderColor = 23;
    public static final int GenericDraweeView_roundingBorderPadding = 24;
    public static final int GenericDraweeView_roundingBorderWidth = 22;
    public static final int GenericDraweeView_viewAspectRatio = 1;
    /**
     * Three entries ordered by value, so MMC_title (2130771994) is index 0, ahead of MMC_des and
     * MMC_image, unlike the name order of the constants below.
     */
    public static final int[] MineMenuCell = {2130771994, 2130771995, 2130771996};
    public static final int MineMenuCell_MMC_des = 1;
    public static final int MineMenuCell_MMC_image = 2;
    public static final int MineMenuCell_MMC_title = 0;
    /**
     * A single entry, so 0 is the only valid index and it reads R$attr.ptr_rotate_ani_time
     * (2130771997).
     */
    public static final int[] PtrClassicHeader = {2130771997};
    public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
    /**
     * Eight entries from 2130771998 to 2130772005. ptr_header is index 0 because its R$attr value
     * is the lowest of the eight, not because of its name.
     */
    public static final int[] PtrFrameLayout = {2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005};
    public static final int PtrFrameLayout_ptr_content = 1;
    public static final int PtrFrameLayout_ptr_duration_to_close = 4;
    public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
    public static final int PtrFrameLayout_ptr_header = 0;
    public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
    public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
    public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
    public static final int PtrFrameLayout_ptr_resistance = 2;
    /**
     * rl_aspectRatio (2130772006) comes before rl_adjustWidth (2130772007), so it is index 0 even
     * though it sorts second by name.
     */
    public static final int[] RatioLayout = {2130772006, 2130772007};
    public static final int RatioLayout_rl_adjustWidth = 1;
    public static final int RatioLayout_rl_aspectRatio = 0;
    /**
     * 14 entries from 2130772008 to 2130772021, covering the corner_radius_, layout_stroke_ and
     * horn_ attributes. The index is the value minus 2130772008; for horn_height, 2130772021 gives
     * 13.
     */
    public static final int[] RoundedLayout = {2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021};
    public static final int RoundedLayout_corner_radius_all = 0;
    public static final int RoundedLayout_corner_radius_bottomleft = 4;
    public static final int RoundedLayout_corner_radius_bottomright = 3;
    public static final int RoundedLayout_corner_radius_topleft = 1;
    public static final int RoundedLayout_corner_radius_topright = 2;
    /**
     * horn_direction is 7, placed between the stroke attributes (5 and 6) and the four offsize
     * attributes (8 to 11), following the R$attr values from 2130772015 up.
     */
    public static final int RoundedLayout_horn_direction = 7;
    public static final int RoundedLayout_horn_height = 13;
    public static final int RoundedLayout_horn_position_offsize_bottom = 11;
    public static final int RoundedLayout_horn_position_offsize_left = 8;
    public static final int RoundedLayout_horn_position_offsize_right = 10;
    public static final int RoundedLayout_horn_position_offsize_top = 9;
    public static final int RoundedLayout_horn_width = 12;
    public static final int RoundedLayout_layout_stroke_color = 6;
    public static final int RoundedLayout_layout_stroke_width = 5;
    /**
     * Five entries from 2130772022 to 2130772026; cell_layout_id is index 2 and reads 2130772024.
     */
    public static final int[] TagCells = {2130772022, 2130772023, 2130772024, 2130772025, 2130772026};
    public static final int TagCells_cell_is_center = 3;
    public static final int TagCells_cell_layout_id = 2;
    public static final int TagCells_divide_horizontal = 0;
    public static final int TagCells_divide_vertical = 1;
    public static final int TagCells_singleline = 4;
    /**
     * Two entries: line_color (2130772027) at index 0 and item_layout_id (2130772028) at index 1.
     * The constant names join the array name with attribute names that already begin with it,
     * which gives the doubled bottomlinetabhost_bottomlinetabhost_ prefix.
     */
    public static final int[] bottomlinetabhost = {2130772027, 2130772028};
    public static final int bottomlinetabhost_bottomlinetabhost_item_layout_id = 1;
    public static final int bottomlinetabhost_bottomlinetabhost_line_color = 0;
    /**
     * Seven entries from 2130772029 (tabtext) to 2130772035 (background). background is index 6
     * because its R$attr value is the largest of the seven.
     */
    public static final int[] tab_button = {2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035};
    public static final int tab_button_background = 6;
    public static final int tab_button_drawableBottom = 5;
    public static final int tab_button_drawableTop = 4;
    public static final int tab_button_imgHeight = 3;
    public static final int tab_button_imgWidth = 2;
    public static final int tab_button_tabtext = 0;
    public static final int tab_button_txtSize = 1;
    /**
     * A single entry, 2130772036 (R$attr.tiker_layout_id), read at index 0 through
     * tiker_tiker_layout_id.
     */
    public static final int[] tiker = {2130772036};
    public static final int tiker_tiker_layout_id = 0;
    /**
     * Four entries from 2130772037 to 2130772040. tiker_indicator_w (index 2) and
     * tiker_indicator_w_selected (index 3) are separate attributes.
     */
    public static final int[] tiker_indicator = {2130772037, 2130772038, 2130772039, 2130772040};
    public static final int tiker_indicator_tiker_indicator_drawable = 0;
    public static final int tiker_indicator_tiker_indicator_margin = 1;
    public static final int tiker_indicator_tiker_indicator_w = 2;
    public static final int tiker_indicator_tiker_indicator_w_selected = 3;
}
