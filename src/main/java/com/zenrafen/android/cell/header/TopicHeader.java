/*
 * Builds the header shown above a topic: it inflates the header_topic layout, caches its child
 * views, and fills them from a TopicBean passed to setData. Binding runs as a chain: bindTopic
 * sets the title, description, participant count and, unless imagesDisabled is set, the icon and
 * background images, then calls bindHost for the host user block and bindKeywords for a horizontal
 * keyword list. Tapping a keyword opens a keyword search, tapping the host block opens the topic
 * host page, and the follow button sends a follow or unfollow request. While a request is pending,
 * the followRequesting flag makes further taps do nothing. The topic field is the state that every
 * binder and handler reads.
 */
package com.zenrafen.android.cell.header;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.recycler.BaseRecyclerAdapter;
import org.lorralix.widget.recycler.BaseViewHolder;
import org.lorralix.widget.recycler.hor.HorLinearLayoutManager;

@NBSInstrumented
public class TopicHeader extends LinearLayout implements View.OnClickListener, ListCell {

	// 背景
	private FrescoImageView headerBackground;
	// 封面图
	private FrescoImageView topicIcon;
	// 话题标题
	private TextView topicTitle;
	// 参与人数
	private TextView participantCount;
	private RelativeLayout subLayout;
	// 话题描述
	private TextView topicDesc;
	// 描述布局
	private RelativeLayout descLayout;
	// 关键字
	private RecyclerView keywordsList;
	// 话题关键字布局
	private RelativeLayout keywordsLayout;
	// 发起人头像
	private FrescoImageView hostAvatar;
	// 发起人用户标签
	private ImageView hostVipTag;
	// 发起人昵称
	private TextView hostName;
	// 勋章
	private FrescoImageView hostMedal;
	// 发起人个性签名
	private TextView hostSign;
	// 关注按钮
	private TextView followButton;
	// 发起人内容
	private TextView hostContent;
	// 发起人布局
	private RelativeLayout hostUserLayout;
	private RelativeLayout scrollSubLayout;
	// 头部布局
	private LinearLayout headerLayout;

	/**
	 * Public so outside code can reach the tab host placeholder; this class only looks it up.
	 */
	public View tabHostPosition;

	public View bottomLayout;
	/**
	 * Last TopicBean accepted by setData; the bind methods and all click handlers read it.
	 */
	TopicBean topic;

	/**
	 * When true, bindTopic skips the icon and background image loads and the icon's click
	 * listener; this class never changes it.
	 */
	boolean imagesDisabled = false;

	public TopicHeader(Context context) {
		super(context);
		initView();
	}

	/**
	 * find views
	 */
	private void findViews() {
		headerBackground = (FrescoImageView) findViewById(R.id.fiv_header_bg);
		topicIcon = (FrescoImageView) findViewById(R.id.fiv_topic_icon);
		topicTitle = (TextView) findViewById(R.id.tv_topic_title);
		participantCount = (TextView) findViewById(R.id.tv_count);
		subLayout = (RelativeLayout) findViewById(R.id.sub_a);
		topicDesc = (TextView) findViewById(R.id.tv_topic_des);
		descLayout = (RelativeLayout) findViewById(R.id.layout_des);
		keywordsList = (RecyclerView) findViewById(R.id.rv_keywords);
		keywordsLayout = (RelativeLayout) findViewById(R.id.layout_keywords);
		hostAvatar = (FrescoImageView) findViewById(R.id.host_fiv_user_avatar);
		hostVipTag = (ImageView) findViewById(R.id.host_iv_vuser_tag);
		hostName = (TextView) findViewById(R.id.host_tv_user_name);
		hostMedal = (FrescoImageView) findViewById(R.id.host_fiv_user_medal);
		hostSign = (TextView) findViewById(R.id.host_tv_user_sign);
		followButton = (TextView) findViewById(R.id.btn_follow);
		hostContent = (TextView) findViewById(R.id.host_tv_content);
		hostUserLayout = (RelativeLayout) findViewById(R.id.layout_host_user);
		scrollSubLayout = (RelativeLayout) findViewById(R.id.layout_scroll_sub1);
		headerLayout = (LinearLayout) findViewById(R.id.layout_header);
		tabHostPosition = findViewById(R.id.tabhost_position);
		bottomLayout = findViewById(R.id.layout_bottom);
	}

	/**
	 * init
	 */
	private void initView() {
		// Passing this as the root attaches the inflated children to this LinearLayout, so
		// findViews can look them up directly; findViews must run after this call.
		LayoutInflater.from(getContext()).inflate(R.layout.header_topic, this);
		findViews();

		keywordsList.setLayoutManager(new HorLinearLayoutManager(getContext()));
		// keywordsAdapter and itemClickListener are field initializers, which run before the
		// constructor body, so both exist by the time initView runs.
		keywordsList.setAdapter(keywordsAdapter);
		keywordsAdapter.setOnItemClickListener(itemClickListener);

	}

	/**
	 * bind topic header
	 */
	private void bindTopic() {
		if (topic != null) {
			// Wraps the title in hash marks, e.g. "Travel" is shown as "#Travel#".
			topicTitle.setText("#" + StringUtil.emptyIfNull(topic.title) + "#");
			topicDesc.setText(StringUtil.emptyIfNull(topic.description));
			// joinCount is widened to double for StringUtil.formatCount, and the result gets the
			// 人参与 ("people joined") suffix.
			participantCount.setText(StringUtil.formatCount((double) (topic.joinCount)) + "人参与");
			if (!imagesDisabled) {
				FrescoParam param = new FrescoParam(topic.icon);
				param.setDefaultImage(R.drawable.def_topic_icon_black);
				param.setFailureImage(R.drawable.def_image_failure);
				param.setQiniuParam(FrescoParam.QiniuParam.C_M);
				topicIcon.setOnClickListener(this);
				FrescoImageHelper.getImage(param, topicIcon, null);

				// The background reuses the topic icon URL, but with the B_C_L Qiniu parameter
				// instead of the icon's C_M.
				FrescoImageHelper.getImage(topic.icon, FrescoParam.QiniuParam.B_C_L, headerBackground);
			}
		}

		bindHost();
		bindKeywords();
	}

	/**
	 * bind topic's host
	 */
	private void bindHost() {
		// The host block needs both the host user and the host post; if either is null, the whole
		// block is hidden.
		if (topic != null && topic.host != null && topic.hostPost != null) {
			FrescoImageHelper.getAvatar_M(topic.host.avatar, hostAvatar);
			hostName.setText(topic.host.nickname);

			String content = topic.hostPost.content;
			hostContent.setText(content);

			MedalBean medal = topic.host.getMedal();
			if (medal != null) {
				FrescoParam param = new FrescoParam(medal.icon, FrescoParam.QiniuParam.C_S);
				FrescoImageHelper.getImage(param, hostMedal, null);
				hostMedal.setVisibility(View.VISIBLE);
			} else {
				hostMedal.setVisibility(View.GONE);
			}

			// 显示VIP
			if (topic.host.userType == 4) {
				hostVipTag.setVisibility(View.VISIBLE);
			} else {
				hostVipTag.setVisibility(View.GONE);
			}

			// A non-empty preferredSign wins over sign, e.g. preferredSign "" and sign "hi" shows
			// "hi"; if both are empty, the default sign string is used.
			String sign = StringUtil.isEmpty(topic.host.preferredSign) ? topic.host.sign : topic.host.preferredSign;
			if (StringUtil.isEmpty(sign)) {
				sign = RT.getString(R.string.def_user_sign);
			}
			hostSign.setText(sign);

			// The label and selected state mirror host.followed; followClickListener updates both
			// only after a successful request.
			followButton.setText(topic.host.followed ? "已关注" : "+ 关注");
			followButton.setSelected(topic.host.followed);
			followButton.setOnClickListener(followClickListener);

			hostUserLayout.setOnClickListener(this);
			hostUserLayout.setVisibility(View.VISIBLE);
		} else {
			hostUserLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * bind keywords
	 */
	private void bindKeywords() {
		// Clearing the adapter here stops a reused header from keeping the keywords of an earlier
		// topic.
		if (topic == null || topic.keywords == null || topic.keywords.size() == 0) {
			keywordsLayout.setVisibility(View.GONE);
			keywordsAdapter.clear();
			keywordsAdapter.notifyDataSetChanged();
			return;
		}
		keywordsAdapter.clear();
		keywordsAdapter.addAll(topic.keywords);
		keywordsAdapter.notifyDataSetChanged();
		// Resets the horizontal scroll so a rebound header does not keep the previous topic's
		// offset.
		keywordsList.scrollToPosition(0);
		keywordsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void setData(Object data, int position, BaseAdapter baseAdapter) {
		// Null or non-TopicBean data is ignored, leaving the earlier topic and its views in place.
		if (data != null && data instanceof TopicBean) {
			topic = (TopicBean) data;
			bindTopic();
		}
	}

	// 话题keywords的adapter
	KeywordsItemAdapter keywordsAdapter = new KeywordsItemAdapter();
	// click
	BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			try {
				if (ClickUtil.isFastDoubleClick()) {
					return;
				}

				// Items are Strings, and empty tags are skipped; getContext() must be a
				// ViewController, otherwise the cast throws and the catch only logs it.
				String tag = (String) keywordsAdapter.getItem(position);
				if (StringUtil.isEmpty(tag)) {
					return;
				}
				ViewGT.gotoKeywordSearch((ViewController) getContext(), tag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * keyword item view holder
	 */
	class KeywordItemHolder extends BaseViewHolder {

		/**
		 * Set by the adapter to edgeMargin; only the item at position 0 uses it, so the list
		 * starts inset from the edge while the gaps between items come from each item's
		 * rightMargin.
		 */
		int firstLeftMargin;

		public KeywordItemHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bind(Object data, BaseRecyclerAdapter adapter) {
			try {
				TextView textView = (TextView) itemView;
				String tag = (String) data;
				textView.setText(tag);

				MarginLayoutParams params = (MarginLayoutParams) textView.getLayoutParams();
				// 设置左边的margin
				params.leftMargin = getPosition() == 0 ? firstLeftMargin : 0;
				itemView.setLayoutParams(params);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * keyword item adapter
	 */
	class KeywordsItemAdapter extends BaseRecyclerAdapter<String, KeywordItemHolder> {

		/**
		 * The dip values are converted to pixels once, when the adapter is created, using the
		 * application context.
		 */
		int itemSpacing = PhoneUtil.dip2px(10, RT.appContext);
		int horizontalPadding = PhoneUtil.dip2px(10, RT.appContext);
		int edgeMargin = PhoneUtil.dip2px(15, RT.appContext);

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TextView view = new TextView(TopicHeader.this.getContext());
			view.setBackgroundColor(0xfff1f1f1);
			// Width wraps the tag text and height fills the list row, so every tag has the same
			// height.
			RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
			params.rightMargin = itemSpacing;
			view.setLayoutParams(params);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			view.setTextColor(TopicHeader.this.getResources().getColor(R.color.cont1));
			view.setGravity(Gravity.CENTER);
			view.setPadding(horizontalPadding, 0, horizontalPadding, 0);
			view.setMaxLines(1);

			KeywordItemHolder holder = new KeywordItemHolder(view);
			holder.firstLeftMargin = edgeMargin;
			return holder;
		}
	}

	// 关注按钮点击
	boolean followRequesting = false;
	OnClickListener followClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every return path below calls onClickEventExit, keeping the enter and exit trace
			// calls paired.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (ClickUtil.isFastDoubleClick()) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (!UserMgr.checkLogin(getContext(), null)) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// 正在请求中
			if (followRequesting) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (topic == null || topic.host == null) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			final UserBean user = topic.host;
			followRequesting = true;
			final TextView followBtn = (TextView) v;
			try {
				// Requests the opposite of the current state, e.g. followed true sends an
				// unfollow.
				final boolean follow = user.followed ? false : true;
				API_User.follow(user, follow, new JSONResponse() {
					@Override
					public void onResponse(JSONObject response, int errorCode, String errorMessage, boolean cache) {
						followRequesting = false;
						// On failure the follow state is left unchanged; the toast uses the server
						// message if there is one, otherwise a generic error when the network is
						// up and a network error when it is not.
						if (response == null || errorCode != 0) {
							if (StringUtil.isEmpty(errorMessage)) {
								if (Network.getNetworkState() == Network.NetworkMode.NET_WORK_OK) {
									errorMessage = RT.getString(R.string.error_do_anything);
								} else {
									errorMessage = RT.getString(R.string.error_network);
								}
							}
							ToastHelper.show(errorMessage);
							return;
						}
						// The state flips only after the server succeeds; followBtn is the tapped
						// view captured before the request.
						user.followed = follow;
						followBtn.setText(user.followed ? "已关注" : "+ 关注");
						followBtn.setSelected(user.followed);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			// Only the host block is handled; taps on any other view, such as the topic icon, fall
			// through without action.
			case R.id.layout_host_user:
				ViewGT.gotoTopicHost((ViewController) getContext(), topic);
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
