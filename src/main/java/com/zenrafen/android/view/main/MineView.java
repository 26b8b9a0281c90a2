package com.zenrafen.android.view.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.cell.MineHeader;
import com.zenrafen.android.cell.MineMenuCell;
import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.main.MineView.MineMenuObj.MineMenuType;
import com.zenrafen.android.view.mine.MyCreatePagerView;
import com.zenrafen.android.view.mine.SystemNotifyListView;
import com.zenrafen.android.view.mine.subpage.CommentToMeListView;
import com.zenrafen.android.view.mine.PraiseToMeListView;

import java.util.ArrayList;

import org.lorralix.RDBaseAdapter;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

/**
 * Mine tab page: a header above a menu list, with spacer and divider rows between the menu rows.
 */
public class MineView extends BaseView implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	MineHeader header;

	private ListView listView;

	private View infoView;

	private ImageView avatarView;

	private TextView nameView;

	private TextView subtitleView;

	private ImageView badgeView;

	private LinearLayout bottomBar;

	MineAdapter adapter;

	/**
	 * Filled in MineMenuType declaration order, so menuItems.get(type.ordinal()) finds each entry.
	 * A new type without a case in init's switch gets an empty title and icon 0.
	 */
	ArrayList<MineMenuObj> menuItems = new ArrayList<>();

	public MineView(Context context, ViewParam param) {
		super(context, param);
		// Created in the constructor so the adapter exists before init attaches it to the list.
		adapter = new MineAdapter(this, getContext());
	}

	@Override
	public String getViewName() {
		return "MineView";
	}

	@Override
	public void onClick(View v) {
		// 快速连击判断
		if (ClickUtil.isFastClick()) {
			return;
		}

		final int id = v.getId();
		switch (id) {
			default :
				break;
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview);

		infoView = findViewById(R.id.infoview);
		avatarView = (ImageView) findViewById(R.id.ali_icon_iv);
		nameView = (TextView) findViewById(R.id.alias_tv);
		subtitleView = (TextView) findViewById(R.id.guanliPosition_tv);
		badgeView = (ImageView) findViewById(R.id.avatar_badge_iv);

		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
	}

	EventListener eventListener = new MineEventListener(this);

	@Override
	public void init() {
		setContentView(R.layout.view_mine_listview);

		initViews();
		listView.setOnItemClickListener(new OnItemClickProxy(this));
		header = new MineHeader(getContext());
		// Header and footer are added before setAdapter; on older Android versions addHeaderView
		// throws if called after it. Positions then include the header at 0.
		listView.addHeaderView(header);
		// Footer is a blank dip20-high spacer at the end of the list.
		View footerView = new View(getContext());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.dip20));
		footerView.setLayoutParams(lp);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

		MineMenuObj menuObj;
		for (MineMenuType type : MineMenuType.values()) {
			String title = "";
			int iconRes = 0;
			switch (type) {
				case type_notify :
					title = "通知";
					iconRes = R.drawable.my_message_icon;
					break;
				case type_comment :
					title = "回复";
					iconRes = R.drawable.my_replyicon_icon;
					break;
				case type_praise :
					title = "收到的赞";
					iconRes = R.drawable.my_prize_icon;
					break;
				case type_favorite :
					title = "我收藏的";
					iconRes = R.drawable.my_collect_icon;
					break;
				case type_mypublish :
					title = "我发的";
					iconRes = R.drawable.my_form;
					break;
				case type_setting :
					title = "设置";
					iconRes = R.drawable.my_setting_icon;
					break;
				default :
					break;
			}
			menuObj = new MineMenuObj(title, iconRes, 0, type);
			menuItems.add(menuObj);
		}

		// Must run after menuItems is filled, or get() throws IndexOutOfBoundsException.
		refreshMenuCounts();
		// These eight codes must match the ones removed in onDetachedFromWindow.
		EventManager.getInstance().addListener(4097, eventListener);
		EventManager.getInstance().addListener(4098, eventListener);
		EventManager.getInstance().addListener(4099, eventListener);
		EventManager.getInstance().addListener(8198, eventListener);
		EventManager.getInstance().addListener(12289, eventListener);
		EventManager.getInstance().addListener(12291, eventListener);
		EventManager.getInstance().addListener(12290, eventListener);
		EventManager.getInstance().addListener(12292, eventListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().removeListener(4097, eventListener);
		EventManager.getInstance().removeListener(4098, eventListener);
		EventManager.getInstance().removeListener(4099, eventListener);
		EventManager.getInstance().removeListener(8198, eventListener);
		EventManager.getInstance().removeListener(12289, eventListener);
		EventManager.getInstance().removeListener(12291, eventListener);
		EventManager.getInstance().removeListener(12290, eventListener);
		EventManager.getInstance().removeListener(12292, eventListener);
	}

	@Override
	public void onShow() {
		super.onShow();
		header.bindItem(null, 0, null);// 更新数据
		// The list is rebuilt on every show. viewType 1 is a 10dp gap, 2 is a divider, 0 is a menu
		// row. The same obj and line instances are added several times; they carry no data and are
		// only read for viewType.
		adapter.clearItems();

		ListStateItem<MineMenuObj> obj = new ListStateItem<>(null);
		obj.viewType = 1;
		ListStateItem<MineMenuObj> line = new ListStateItem<>(null);
		line.viewType = 2;

		adapter.addItem(obj);
		// Groups split by gaps: [notify], [comment, praise, mypublish, favorite], [setting].
		// Dividers separate the rows inside a group.
		adapter.addItem(new ListStateItem<>(
				menuItems.get(MineMenuType.type_notify.ordinal()), 0));
		adapter.addItem(obj);
		adapter.addItem(new ListStateItem<>(
				menuItems.get(MineMenuType.type_comment.ordinal()), 0));
		adapter.addItem(line);
		adapter.addItem(new ListStateItem<>(
				menuItems.get(MineMenuType.type_praise.ordinal()), 0));
		adapter.addItem(line);
		adapter.addItem(new ListStateItem<>(menuItems.get(MineMenuType.type_mypublish.ordinal()), 0));
	    adapter.addItem(line);
		adapter.addItem(new ListStateItem<>(menuItems.get(MineMenuType.type_favorite.ordinal()), 0));
		adapter.addItem(obj);
		adapter.addItem(new ListStateItem<>(menuItems.get(MineMenuType.type_setting.ordinal()), 0));

		adapter.notifyDataSetInvalidated();

		UserMgr.getInstance().refreshMineInfo();
	}

	/**
	 * Set by MineEventListener. While true, every resume refetches the user info.
	 */
	boolean needsRefresh = false;

	@Override
	public void onResume() {
		super.onResume();
		if (needsRefresh) {
			UserMgr.getInstance().refreshMineInfo();
		}
	}

	@Override
	public Object getTag() {
		return this.getViewName();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// parent.getAdapter() is the header-wrapping adapter, so the header and footer positions
		// yield null and return at the next check.
		ListStateItem<MineMenuObj> item = (ListStateItem<MineMenuObj>) parent
				.getAdapter().getItem(position);
		if (item == null || item.data == null) {
			return;
		}
		// Only menu rows (viewType 0) navigate.
		if (item.viewType != 0) {
			return;
		}
		MineMenuObj obj = item.data;

		switch (obj.type) {
			case type_notify :
				ViewParam param = new ViewParam("通知");
				getController().pushView(SystemNotifyListView.class, param);

				MsgMgr.getInstance().clearNotifies();
				break;
			case type_comment :
				param = new ViewParam("回复");
				getController().pushView(CommentToMeListView.class, param);
				break;
			case type_praise :
				param = new ViewParam("收到的赞");
				getController().pushView(PraiseToMeListView.class, param);
				break;
			case type_mypublish:
				// Navigation happens only when requireLogin returns true.
				if (UserMgr.requireLogin(getContext(), null)) {
					param = new ViewParam();
					getController().pushView(MyCreatePagerView.class, param);
				}
				break;
			case type_favorite :
				if (UserMgr.requireLogin(getContext(), null)) {
					param = new ViewParam();
					ViewGT.openMyFavorites(getController(), 0);
				}
				break;

			case type_setting :
				ViewGT.openSettings(getController());
				break;
			default :
				break;
		}

	}

	/**
	 * Only the first three entries carry counts; the rest keep the 0 from init. Callers must
	 * notify the adapter afterwards for the rows to redraw.
	 */
	final void refreshMenuCounts() {
		menuItems.get(MineMenuType.type_notify.ordinal()).count = MsgMgr
				.getInstance().getCount(2);
		menuItems.get(MineMenuType.type_comment.ordinal()).count = MsgMgr
				.getInstance().getCount(0);
		menuItems.get(MineMenuType.type_praise.ordinal()).count = MsgMgr
				.getInstance().getCount(1);
	}

	public static class MineAdapter extends RDBaseAdapter<ListStateItem> {
		final MineView owner;

		public MineAdapter(MineView view, Context context) {
			super(context);
			owner = view;
		}

		@Override
		public int getViewTypeCount() {
			// Must stay 3: getItemViewType returns 0 to 2, and ListView requires it to stay below
			// this count.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			ListStateItem type = (ListStateItem) getItem(position);
			// A null item is treated as a menu row.
			return type != null ? type.viewType : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// Views are built only when none is recycled. Recycling is per view type, so a
			// convertView already has the right shape. Only ListCell views are rebound on every
			// call.
			if (convertView == null) {
				switch (getItemViewType(position)) {
					case 0 : {
						view = new MineMenuCell(context);
						break;
					}
					case 1 : {
						view = new View(context);
						view.setBackgroundResource(R.drawable.gaiban_background_list_cell);
						// 10dp gap, e.g. 30 px at density 3.0.
						int fh = PhoneUtil.dip2px(10.0F, context);
						view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, fh));
						break;
					}
					case 2 : {
						view = new LinearLayout(context);
						// The divider is a dip4-high LinearLayout holding one child that fills it
						// with the cell background.
						int line_h = context.getResources().getDimensionPixelSize(
								R.dimen.dip4);
						view.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, line_h));
						view.setPadding(0, 0, 0, 0);
						View v = new View(context);
						v.setBackgroundResource(R.drawable.gaiban_background_list_cell);
						((LinearLayout) view).addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						break;
					}
					default :
						break;
				}

			}
			if (view instanceof ListCell) {
				((ListCell) view).bindItem(getItem(position),
						position, this);

			}

			return view;
		}

	}

	/**
	 * Menu row model. count is mutable and updated in place by refreshMenuCounts.
	 */
	public static class MineMenuObj {
		public String title;
		public int iconRes;
		public long count;
		public MineMenuType type;

		public MineMenuObj(String title, int iconRes, long count, MineMenuType type) {
			super();
			this.title = title;
			this.iconRes = iconRes;
			this.count = count;
			this.type = type;
		}

		/**
		 * Ordinals index menuItems. The on-screen order is set separately in onShow.
		 */
		public enum MineMenuType {

			type_notify, // 收到的通知
			type_comment, // 收到的评论
			type_praise, // 收到的赞
			type_mypublish,
			type_favorite, // 我的收藏
			type_setting // 设置

		}
	}
}
