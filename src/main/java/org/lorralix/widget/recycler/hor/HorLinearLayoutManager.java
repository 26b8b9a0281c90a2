/*
 * LinearLayoutManager fixed to horizontal orientation, laying items left to right without
 * reversing them.
 */
package org.lorralix.widget.recycler.hor;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 横向排列的LinearLayoutManager
 */
public class HorLinearLayoutManager extends LinearLayoutManager {

	public HorLinearLayoutManager(Context context) {
		super(context, HORIZONTAL, false);
	}

}
