package org.lorralix.log;

/**
 * 运营统计事件
 *
 */
public enum UMConstant
{

	/**
	 * Each constant names one operations statistics event; the groups cover account, sharing,
	 * search, article and comment actions, graffiti, settings and upgrade prompts.
	 */
	AppRegist,//注册
	AppLogin,// 登录
	AppLogout,// 注销
	AppTokenInvalid,
	UserInfoEdit,

	BindPhone,//绑定手机
	ToOldAccountLogin,//去旧账号登录
	UgcPublish, //发布UGC
	TipoffPublish,// 举报
	ShareClass,		//class
	ShareTo,		//share to
	SearchHotWordClick,		//点击热门搜索词
	SearchHistoryClick,		//点击搜索历史
	SearchResultClick,		//点击搜索结果
	ArticleFavoriteClick,	//点击收藏
	ArticlePraiseClick,		//点赞文章
	CommentPraiseClick,		//点赞评论
	CommentLookTalkClick,	//点击查看对话
	CommentReplyClick,		//点击回复
	GraffitiOk,				//点击完成涂鸦
	GraffitiReset,			//点击重新涂鸦
	GraffitiFunctionSelection,//选择某种涂鸦功能
	SettingClearCacheClick,	//清除缓存点击
	SettingClearCacheOk,	//清除缓存确认
	SettingFeedbackClick,	//反馈意见入口
	SettingFeedbackSent,	//提交反馈意见
	SettingToScore,			//去APP Store评分
	SettingAppUpgradeClick,	//检查更新点击
	AppUpgradeDialogShow,	//有可用更新显示
	AppUpgradeOk,			//OK更新app

	//首页

	MainTabClick, //点击左右上角引导tab

	/**
	 * Tab clicks on the index, community, message and topic pages, followed by the tabs of the
	 * user's own lists.
	 */
	IndexTabClick,//首页tab点击
	CommunityTabClick,//社区tab点击
	MsgTabClick,//消息tab点击
	TopicTabClick,//话题tab点击

	MyCreatedTabClick,//我创建的tab
	PgcUserTabClick,//pgc tab点击
	MyFavoriteTabClick,//我的收藏tab

	MsgClearUnread,//消息清除未读

	DelMyArticle, //删除我的文章
	DelMyComment,//删除我的评论
	DelMyFavorite,//删除我的收藏



	//广告
	AdShowSplash,//显示开屏闪屏页
	AdClick, //点击广告ITEM


	/**
	 * Events on the big icon pages: entry from a topic, sorting, sharing and element clicks.
	 */
	BigEventFromTopic, //从话题点击大图标


	BigEventSortTabClick,//事件页看大图标事件分类tab

	BigEventShare, //大图标事件页分享

	BigEventElementClick, //点击大图标元素

	VUserviewDoFollow, //VUserview中点击关注

}
