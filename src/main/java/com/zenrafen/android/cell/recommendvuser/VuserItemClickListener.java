/*
 * Opens the profile of the user bound to one half of the two-user cell when that half is tapped.
 * The cell's context is cast to ViewController for ViewGT.openUserInfo. Any exception, including a
 * context that is not a ViewController, is swallowed, so the tap then does nothing.
 */
package com.zenrafen.android.cell.recommendvuser;

import android.view.View;

import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ViewGT;

import org.lorralix.view.manager.ViewController;

class VuserItemClickListener implements View.OnClickListener {
    final VuserItemHolder holder;
    final UserBean bean;

    VuserItemClickListener(VuserItemHolder vuseritemholder, UserBean userbean) {
        holder = vuseritemholder;
        bean = userbean;
    }

    @Override
    public void onClick(View v) {
        try {
            ViewGT.openUserInfo((ViewController) holder.cell.getContext(),
                    bean);
        } catch (Exception e) {

        }
    }
}
