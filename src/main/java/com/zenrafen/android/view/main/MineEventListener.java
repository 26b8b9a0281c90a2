package com.zenrafen.android.view.main;

import org.lorralix.runtime.event.EventListener;

/**
 * Rebinds the header and menu counts for 4097 to 4099. For 8198 it only flags a user-info refresh
 * on the next resume.
 */
class MineEventListener implements EventListener {
	final MineView owner;

	MineEventListener(MineView view) {
		owner = view;
	}

	@Override
	public void onEvent(int eventCode, int aStatus, int reqId, Object aData) {
		switch (eventCode) {
			case 4097 :
			case 4099 :
				owner.header.bindItem(null, 0, null);
				owner.refreshMenuCounts();
				owner.adapter.notifyDataSetChanged();
				break;
			case 4098 :
				owner.header.bindItem(null, 0, null);
				owner.refreshMenuCounts();
				owner.adapter.notifyDataSetChanged();
				break;
			case 8198 :
				owner.needsRefresh = true;
				break;
			case 12289 :
			case 12290 :
			case 12291 :
			case 12292 :
				// Only the counts change here; the header is not rebound.
				owner.refreshMenuCounts();
				owner.adapter.notifyDataSetChanged();
				break;
			default :
				break;
		}

	}

}
