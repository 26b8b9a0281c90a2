/*
 * Holds ids for style resources, from 2131099648 to 2131099665. AppBaseTheme and AppTheme are
 * listed after the ActionSheet entries by name but hold the two lowest values, 2131099648 and
 * 2131099649. The other entries follow listing order from ActionSheet at 2131099650.
 */
package com.zenrafen.android;

public final class R$style {
    public static final int ActionSheet = 2131099650;
    public static final int ActionSheetAnimation = 2131099651;
    public static final int AppBaseTheme = 2131099648;
    public static final int AppTheme = 2131099649;
    public static final int ArticleListItem_Des = 2131099652;
    public static final int ArticleListItem_Nick = 2131099653;
    public static final int ArticleListItem_Title = 2131099654;
    public static final int BaseDialog = 2131099655;
    public static final int MyDialogStyle = 2131099656;
    public static final int TipTextStyle = 2131099657;
    public static final int WindowAnimation = 2131099658;
    public static final int dialog_alpha_200 = 2131099659;
    public static final int dialog_fullscreen_alpha = 2131099660;
    public static final int dialog_fullscreen_pushup = 2131099661;
    public static final int dialog_fullscreen_zoom = 2131099662;
    public static final int dialog_push_anim = 2131099663;
    public static final int dialog_zoom = 2131099664;
    public static final int listview = 2131099665;
}
