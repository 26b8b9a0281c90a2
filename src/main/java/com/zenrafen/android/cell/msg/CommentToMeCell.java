/*
 * Renders one message row in which another user's comment reaches the current user, built from
 * either a MsgComment or a MsgCommentReply. The constructor inflates the layout and caches its
 * child views, and the adapter then calls bindItem for each row. bindItem stores the message and
 * its CommentBean in fields, then fills the avatar, name, time, unread dot, comment text and the
 * quoted article with its picture. The reply button and the avatar/name listener read that stored
 * comment when clicked, so they act on the item bound last. An exception while binding hides the
 * content container instead of breaking the list.
 */
package com.zenrafen.android.cell.msg;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;
import com.zenrafen.android.logic.bean.msg.MsgComment;
import com.zenrafen.android.logic.bean.msg.MsgCommentReply;
import com.zenrafen.android.view.ViewGT;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;

public class CommentToMeCell extends LinearLayout implements View.OnClickListener, ListCell
{
	/**
	 * Copied from the adapter on each bind when the adapter is an RDBaseAdapter; otherwise it
	 * keeps its earlier value.
	 */
	ViewGroup parentView;
	//---------------------------   vars   -----------------------------
	MessageBaseBean message;
	
	/**
	 * Taken from the bound message by bindItem; both click handlers read it later, so it reflects
	 * the last item bound to this cell.
	 */
	CommentBean comment;
	
	//-----------------------   views 2nd level   ------------------------------
	
	private LinearLayout contentLayout;
	private RelativeLayout avatarLayout;
	private FrescoImageView avatarView;
	private RelativeLayout pictureLayout;
	private TextView timeView;
	private View unreadDot;
	
	private TextView nameView;
	private TextView contentView;
	private TextView replyView;
	private LinearLayout pictureContainer;
	private FrescoImageView pictureView;
	private TextView quoteView;
	private TextView replyButton;
	
	private View divider;
	
	//---------------------------------------------------------------
	
	public CommentToMeCell(Context context)
	{
		super(context);
		init();
	}
	
	//---------------------------------------------------------------
	
	private void init()
	{
		// Inflating into this LinearLayout must happen before initViews, because every
		// findViewById there searches the inflated children.
		LayoutInflater.from(getContext()).inflate(R.layout.cell_message_comment_to_me, this);
		initViews();
		// Registered only after initViews, since replyButton is null until the lookup has run.
		replyButton.setOnClickListener(this);
	}
	
	public void initViews()
	{
		contentLayout = (LinearLayout)findViewById(R.id.message_container);
		avatarLayout = (RelativeLayout)findViewById(R.id.layout_avatar);
		avatarView = (FrescoImageView)findViewById(R.id.message_avatar);
		pictureLayout = (RelativeLayout)findViewById(R.id.layout_picture);
		timeView = (TextView)findViewById(R.id.message_time);
		unreadDot = findViewById(R.id.unread_tip);
		nameView = (TextView)findViewById(R.id.message_name);
		contentView = (TextView)findViewById(R.id.message_content);
		replyView = (TextView)findViewById(R.id.message_reply_content);
		pictureContainer = (LinearLayout)findViewById(R.id.comment_picture_container);
		pictureView = (FrescoImageView)findViewById(R.id.comment_picture);
		quoteView = (TextView)findViewById(R.id.comment_quote);
		replyButton = (TextView)findViewById(R.id.button_inside);
		divider = findViewById(R.id.divider);
	}
	//---------------------------------------------------------------
	
	@Override
	public void bindItem(Object data, int position, BaseAdapter adapter)
	{
		if(adapter != null && adapter instanceof RDBaseAdapter)
		{
			parentView = ((RDBaseAdapter)adapter).parentView;
		}
		if(data != null && data instanceof MessageBaseBean)
		{
			try
			{
				message = (MessageBaseBean)data;
				// These two subtypes are the only ones that assign comment in this method.
				if(message instanceof MsgComment)
				{
					comment = ((MsgComment)message).comment;
				}
				else if(message instanceof MsgCommentReply)
				{
					comment = ((MsgCommentReply)message).comment;
				}
				
				if(comment != null)
				{
					// The dot is visible while MsgMgr still holds this messageId, and hidden
					// otherwise.
					unreadDot.setVisibility(MsgMgr.getInstance().hasMessage(message.messageId) ? View.VISIBLE : View.GONE);
					timeView.setText(TimeUtil.formatTime(comment.createTime));
					
					// comment.user is dereferenced without a check; a null user throws here and
					// the catch below hides the row.
					FrescoImageHelper.getAvatar_S(comment.user.avatar, avatarView);
					nameView.setText(comment.user.nickname);
					avatarView.setOnClickListener(avatarClickListener);
					nameView.setOnClickListener(avatarClickListener);
					
					// show the replied-to comment below, unless this comment has status 1
					if(comment.originComment != null && !StringUtil.isEmpty(comment.originComment.commentId) 
							&& comment.originComment.user != null && comment.status != 1)
					{
						// This branch puts the reply text built from this comment in contentView
						// and the original comment in replyView. setFocusable(false) comes after
						// setMovementMethod in both views because setMovementMethod makes a
						// TextView focusable.
						SpannableString contentSpan = comment.createReplyText(true);
						contentView.setMovementMethod(LinkMovementMethod.getInstance());
						contentView.setText(contentSpan);
						contentView.setFocusable(false);
						
						SpannableString replySpan = CommentBean.createUserCommentText(comment.originComment, true);
						replyView.setMovementMethod(LinkMovementMethod.getInstance());
						replyView.setText(replySpan);
						replyView.setFocusable(false);
						replyView.setVisibility(View.VISIBLE);
					}
					else
					{
						// replyView is hidden explicitly because this cell may be bound again and
						// would otherwise keep the visibility set for an earlier item.
						contentView.setText(CommentBean.createCommentText(comment, true));
						contentView.setMovementMethod(LinkMovementMethod.getInstance());
						contentView.setFocusable(false);
						replyView.setVisibility(View.GONE);
					}
					
					if(comment.article != null)
					{
						// The quote falls back to the summary when StringUtil.isEmpty reports the
						// title empty. For example, title "" and summary "abc" shows "abc".
						String quoteText = comment.article.title;
						if(StringUtil.isEmpty(quoteText))
							quoteText = comment.article.summary;
						quoteView.setText(quoteText);
						
						// The picture comes from the cover URL first, then the first article
						// picture, otherwise there is none. Prohibited pictures use the blurred
						// B_C_M instead of C_M.
						if(!StringUtil.isEmpty(comment.article.coverImg))
						{
							FrescoImageHelper.getImage(comment.article.coverImg, QiniuParam.C_M, pictureView);
							pictureView.setVisibility(View.VISIBLE);
						}
						else if(comment.article.pictures != null && comment.article.pictures.size() > 0)
						{
							ArticlePictureBean picture = comment.article.pictures.get(0);
							QiniuParam qp = picture.isProhibited() ? QiniuParam.B_C_M : QiniuParam.C_M;
							FrescoParam fp = new FrescoParam(picture.url, qp);
							// Only the first-picture path sets a DefaultImageID; the cover-URL
							// call passes no default.
							fp.DefaultImageID = R.drawable.default_pic;
							FrescoImageHelper.getImage( fp, pictureView, null);
							pictureView.setVisibility(View.VISIBLE);
						}
						else
						{
							pictureView.setVisibility(View.GONE);
						}
						// The container is shown whenever an article exists, even when pictureView
						// was hidden, so the quote text still appears.
						pictureContainer.setVisibility(View.VISIBLE);
					}
					else
					{
						pictureContainer.setVisibility(View.GONE);
					}
				}
				// Also reached when comment is null. In that case only visibility changes, and the
				// views keep whatever they held before.
				contentLayout.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any exception while binding, such as a null nested bean, hides the content
				// instead of leaving a half-filled row.
				contentLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			contentLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v)
	{
		// A click that ClickUtil.isFastClick flags is dropped without any action.
		if(!ClickUtil.isFastClick())
		{
			switch ( v.getId() )
			{
			case R.id.button_inside:
				try
				{
					// getContext() must be a ViewController. A failed cast or any other error
					// while opening is logged by the catch.
					if(comment != null && comment.article != null)
						ViewGT.openCommentPublish(((ViewController) getContext()), comment.article, comment);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}				
				break;
			}
		}
		
	}
		
	/**
	 * Shared by the avatar and the name. It opens the author's profile only when the comment has a
	 * user with a non-empty userId, and it requires getContext() to be a ViewController.
	 */
	View.OnClickListener avatarClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(ClickUtil.isFastClick())
				return;
			switch (v.getId())
			{
				case R.id.message_avatar:
				case R.id.message_name:
				{
					if(comment != null && comment.user != null && !StringUtil.isEmpty(comment.user.userId))
						ViewGT.openUserInfo((ViewController) getContext(), comment.user);
					break;
				}
			}
		}
	};

}
