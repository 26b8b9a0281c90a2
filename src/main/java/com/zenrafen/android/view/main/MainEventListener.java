package com.zenrafen.android.view.main;

import com.zenrafen.android.logic.MsgMgr;

import org.lorralix.runtime.event.EventListener;

/**
 * Refreshes the Mine badge on every code it handles. For 4097 and 4098 it also auto-refreshes the
 * Find list, if that page exists.
 */
class MainEventListener implements EventListener {
	final MainView owner;

	MainEventListener(MainView mainView) {
		owner = mainView;
	}

	@Override
	public void onEvent(int eventCode, int aStatus, int reqId, Object aData) {
		switch (eventCode) {
		case 4097:
		case 4098:
			owner.tabHost.setTabBadge(MainView.HostTitle.HT_MINE.ordinal(),
					MsgMgr.getInstance().getTotalCount());
			// Exceptions are swallowed so a failed refresh never propagates into event dispatch.
			try {
				if (owner.recommendView != null) {
				}
				if (owner.communityView != null) {
				}
				if (owner.findView != null) {
					owner.findView.ptrListLayout.autoRefresh();
				}
			} catch (Exception e) {
			}
			break;
		case 12289:
		case 12290:
		case 12291:
		case 12292:
			owner.tabHost.setTabBadge(MainView.HostTitle.HT_MINE.ordinal(),
					MsgMgr.getInstance().getTotalCount());
			break;
		default:
			break;
		}
	}

}
