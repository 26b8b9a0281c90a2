package org.lorralix.widget.tabhost.scrollbottomline;

public interface BottomLineTabHost$OnTabCheckedChangeListener {
    /**
     * pos is the tab index set as the view id. It fires on every click, including the current tab,
     * and changes no selection itself.
     */
    public void onTabChecked(int pos);
}
