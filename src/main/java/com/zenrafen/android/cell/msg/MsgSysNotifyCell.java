/*
 * Renders one system notification row with a fixed assistant icon, an optional cover picture, the
 * full message text and its creation time. bindItem formats the time for any MessageBaseBean but
 * fills the icon, picture and text only for a MsgSysMessage. Data that is not a message hides the
 * whole cell.
 */
package com.zenrafen.android.cell.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;
import com.zenrafen.android.logic.bean.msg.MsgSysMessage;

import java.util.Date;

import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;

public class MsgSysNotifyCell extends LinearLayout implements ListCell
{

	/**
	 * Holds the value returned by inflate. With a non-null root, inflate returns that root, so
	 * this refers to the cell itself.
	 */
	View parentView;
	//---------------------------   vars   -----------------------------
	MessageBaseBean message;

	//-----------------------   views 2nd level   ------------------------------

	private FrescoImageView iconView;
	private FrescoImageView pictureView;
	private TextView contentView;
	private TextView timeView;

	//---------------------------------------------------------------

	public MsgSysNotifyCell(Context context)
	{
		super(context);
		init();
	}

	//---------------------------------------------------------------

	private void init()
	{
		parentView = LayoutInflater.from(getContext()).inflate(R.layout.cell_message_sys_notify, this);
		initViews();
	}

	public void initViews()
	{
		iconView = (FrescoImageView)findViewById(R.id.message_img);
		pictureView = (FrescoImageView)findViewById(R.id.comment_context);
		contentView = (TextView)findViewById(R.id.sys_message_content);
		timeView = (TextView)findViewById(R.id.message_time);
	}
	//---------------------------------------------------------------

	@Override
	public void bindItem(Object data, int position, BaseAdapter adapter)
	{
		if(data != null && data instanceof MessageBaseBean)
		{
			message = (MessageBaseBean)data;
			
			// new Date(long) reads createTime as milliseconds since the epoch, and
			// TimeUtil.dateFormat turns that into the displayed string.
			String timeStr = TimeUtil.dateFormat.format(new Date(message.createTime));
			timeView.setText(timeStr);
			
			if(message instanceof MsgSysMessage)
			{
				MsgSysMessage msgSysMsg = (MsgSysMessage)message;
				
				// The icon URL is constant for every system message, and bg_assistant_40 is set as
				// its default image.
				FrescoParam fp = new FrescoParam(
						"http://icons.example/icon/v2/2x/icon_avatar_assistant.jpg", QiniuParam.C_M);
				fp.DefaultImageID = R.drawable.bg_assistant_40;
				FrescoImageHelper.getImage( fp, iconView, null);

				// The picture is hidden when coverImg is empty; otherwise it is loaded with
				// Z_MAX_L and shown.
				if(StringUtil.isEmpty(msgSysMsg.coverImg))
				{
					pictureView.setVisibility(View.GONE);
				}
				else
				{
					FrescoImageHelper.getImage(msgSysMsg.coverImg, QiniuParam.Z_MAX_L, pictureView);
					pictureView.setVisibility(View.VISIBLE);
				}
				
				contentView.setText(msgSysMsg.content);
				// Integer.MAX_VALUE lifts any line limit from the layout, so the whole content is
				// displayed.
				contentView.setMaxLines(Integer.MAX_VALUE);
			}

			parentView.setVisibility(View.VISIBLE);
		}
		else
		{
			// Because parentView is this cell, GONE hides the entire row rather than an inner
			// container.
			parentView.setVisibility(View.GONE);
		}
	}
}
