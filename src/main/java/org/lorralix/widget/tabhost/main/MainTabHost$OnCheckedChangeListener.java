package org.lorralix.widget.tabhost.main;

/**选项卡切换时触发*/
public interface MainTabHost$OnCheckedChangeListener {
	
	//index：切换后的index
	//isUser：是否为用户点击控件导致的的切换/代码切换
	public void onTabChecked(int index, boolean isUser);
	
}
