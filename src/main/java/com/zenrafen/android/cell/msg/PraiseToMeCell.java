/*
 * Renders one message row telling the current user that someone liked either an article
 * (MsgArticleUp) or a comment (MsgCommentUp). The constructor inflates the layout and caches the
 * child views. bindItem then stores the message and sets the unread dot for any MessageBaseBean.
 * It then branches on the subtype to fill the liker's avatar, name and time, the action label, the
 * liked comment's text and the quoted article with its picture. The click listener reads the
 * stored message at click time to find the liker. An exception during binding hides the content
 * container.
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
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;
import com.zenrafen.android.logic.bean.msg.MsgArticleUp;
import com.zenrafen.android.logic.bean.msg.MsgCommentUp;
import com.zenrafen.android.view.ViewGT;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;

public class PraiseToMeCell extends LinearLayout implements ListCell
{
	/**
	 * Copied from the adapter when it is an RDBaseAdapter; otherwise it keeps its previous value.
	 */
	ViewGroup parentView;
	//---------------------------   vars   -----------------------------
	MessageBaseBean message;
	
	//-----------------------   views 2nd level   ------------------------------
	
	private LinearLayout contentLayout;
	private RelativeLayout avatarLayout;
	private FrescoImageView avatarView;
	private RelativeLayout pictureLayout;
	private TextView timeView;
	private View unreadDot;
	
	private TextView nameView;
	private TextView actionView;
	private TextView contentView;
	private LinearLayout pictureContainer;
	private FrescoImageView pictureView;
	private TextView quoteView;
	
	private View divider;
	
	//---------------------------------------------------------------
	
	public PraiseToMeCell(Context context)
	{
		super(context);
		init();
	}
	
	//---------------------------------------------------------------
	
	private void init()
	{
		// Inflation must precede initViews, whose lookups search the inflated children.
		LayoutInflater.from(getContext()).inflate(R.layout.cell_message_praise_to_me, this);
		initViews();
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
		// The label goes into message_content and the liked comment's text into
		// message_reply_content, the same ids CommentToMeCell uses for its comment and reply
		// texts.
		actionView = (TextView)findViewById(R.id.message_content);
		contentView = (TextView)findViewById(R.id.message_reply_content);
		pictureContainer = (LinearLayout)findViewById(R.id.comment_picture_container);
		pictureView = (FrescoImageView)findViewById(R.id.comment_picture);
		quoteView = (TextView)findViewById(R.id.comment_quote);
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
				// This is set before the type check, so it updates for every MessageBaseBean, not
				// only the two handled subtypes.
				unreadDot.setVisibility(MsgMgr.getInstance().hasMessage(message.messageId) ? View.VISIBLE : View.GONE);
				
				if(message instanceof MsgArticleUp)
				{
					MsgArticleUp msgArticleUp = (MsgArticleUp)message;
					// Both branches show the message's upTime, not the creation time of the
					// article or comment.
					timeView.setText(TimeUtil.formatTime(msgArticleUp.upTime));
					
					// user is dereferenced without a check; a null user throws, and the catch
					// hides the row.
					FrescoImageHelper.getAvatar_S(msgArticleUp.user.avatar, avatarView);
					nameView.setText(msgArticleUp.user.nickname);
					avatarView.setOnClickListener(clickListener);
					nameView.setOnClickListener(clickListener);
					
					// Both branches use the same fixed label. Article likes hide contentView
					// because there is no comment text to show.
					actionView.setText("点赞了");
					contentView.setVisibility(View.GONE);
					if(msgArticleUp.article != null)
					{
						// The quote falls back to the summary when StringUtil.isEmpty reports the
						// title empty. For example, title "" and summary "abc" shows "abc".
						String quoteText = msgArticleUp.article.title;
						if(StringUtil.isEmpty(quoteText))
							quoteText = msgArticleUp.article.summary;
						quoteView.setText(quoteText);
						
						// The picture comes from the cover URL first, then the first article
						// picture, otherwise there is none. Prohibited pictures use the blurred B_C_M.
						if(!StringUtil.isEmpty(msgArticleUp.article.coverImg))
						{
							FrescoImageHelper.getImage(msgArticleUp.article.coverImg, QiniuParam.C_M, pictureView);
							pictureView.setVisibility(View.VISIBLE);
						}
						else if(msgArticleUp.article.pictures != null && msgArticleUp.article.pictures.size() > 0)
						{
							ArticlePictureBean picture = msgArticleUp.article.pictures.get(0);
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
						// The container stays visible whenever an article exists, even if
						// pictureView was hidden, so the quote text still shows.
						pictureContainer.setVisibility(View.VISIBLE);
					}
					else
					{
						pictureContainer.setVisibility(View.GONE);
					}
				}
				else if(message instanceof MsgCommentUp)
				{
					MsgCommentUp msgCommentUp = (MsgCommentUp)message;
					timeView.setText(TimeUtil.formatTime(msgCommentUp.upTime));
					
					FrescoImageHelper.getAvatar_S(msgCommentUp.user.avatar, avatarView);
					nameView.setText(msgCommentUp.user.nickname);
					avatarView.setOnClickListener(clickListener);
					nameView.setOnClickListener(clickListener);
					
					actionView.setText("点赞了");
					
					// The liked comment's text appears only when the comment has a non-empty
					// commentId and a user; otherwise contentView is hidden.
					if(msgCommentUp.comment != null && !StringUtil.isEmpty(msgCommentUp.comment.commentId) && msgCommentUp.comment.user != null)
					{
						SpannableString contentSpan = CommentBean.createUserCommentText(msgCommentUp.comment, true);
						contentView.setMovementMethod(LinkMovementMethod.getInstance());
						contentView.setText(contentSpan);
						contentView.setFocusable(false);
						contentView.setVisibility(View.VISIBLE);
					}
					else
					{
						contentView.setVisibility(View.GONE);
					}
					
					// The article is reached through the liked comment, so a null comment hides
					// the picture container as well.
					if(msgCommentUp.comment != null && msgCommentUp.comment.article != null)
					{
						String quoteText = msgCommentUp.comment.article.title;
						if(StringUtil.isEmpty(quoteText))
							quoteText = msgCommentUp.comment.article.summary;
						quoteView.setText(quoteText);
						
						// This uses the same cover-first, then first-picture selection as the
						// article branch. For example, an empty coverImg with two pictures loads
						// pictures.get(0), using B_C_M when isProhibited returns true.
						if(!StringUtil.isEmpty(msgCommentUp.comment.article.coverImg))
						{
							FrescoImageHelper.getImage(msgCommentUp.comment.article.coverImg, QiniuParam.C_M, pictureView);
							pictureView.setVisibility(View.VISIBLE);
						}
						else if(msgCommentUp.comment.article.pictures != null && msgCommentUp.comment.article.pictures.size() > 0)
						{
							ArticlePictureBean picture = msgCommentUp.comment.article.pictures.get(0);
							QiniuParam qp = picture.isProhibited() ? QiniuParam.B_C_M : QiniuParam.C_M;
							FrescoParam fp = new FrescoParam(picture.url, qp);
							fp.DefaultImageID = R.drawable.default_pic;
							FrescoImageHelper.getImage( fp, pictureView, null);
							pictureView.setVisibility(View.VISIBLE);
						}
						else
						{
							pictureView.setVisibility(View.GONE);
						}
						pictureContainer.setVisibility(View.VISIBLE);
					}
					else
					{
						pictureContainer.setVisibility(View.GONE);
					}
				}
				// Reached for every bound MessageBaseBean, including subtypes that neither branch
				// fills.
				contentLayout.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any exception while binding hides the content rather than leaving a partly
				// filled row.
				contentLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			contentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike CommentToMeCell, this looks up the liker from the stored message at click time, so a
	 * click follows the item bound last. A user without a userId leads to no action, and opening a
	 * profile requires getContext() to be a ViewController.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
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
					UserBean user = null;
					if(message != null && message instanceof MsgArticleUp)
					{
						user = ((MsgArticleUp)message).user;
					}
					else if(message != null && message instanceof MsgCommentUp)
					{
						user = ((MsgCommentUp)message).user;
					}
					if(user != null && !StringUtil.isEmpty(user.userId))
						ViewGT.openUserInfo((ViewController) getContext(), user);
					break;
				}
			}
		}
	};
}
