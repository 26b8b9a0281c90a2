/*
 * Decides whether a page name may be reported as a page view by rejecting empty names and any name
 * in a fixed exclusion list.
 */
package org.lorralix.log;

/**
 * 哪些页面不能上报PV
 * 
 */
public class UMPageFilter
{
	static final String[] excludedPages = {
			"BaseView",
			"MainView",
			"BaseListView", 
			
			"RecommendIndexView",
			"RecommendColumnListView",
			
			"CommunityFollowResourceView",
			"CommunityHotResourceView",
			"CommunityNewestView",
			
			"CommunityTopicView",
			"TopicArticleSubListView",
			
			"MyCreateCommentView",
			"MyCreateArticleView",
			
			"MyFavoritesArticleListView",
			"MyFavoritesTopicListView",
			
			"UserArticleListView",
	};
	
	public static boolean shouldLogPage(String pageName)
	{ 
		// A null or empty name yields false, not an exception.
		if(pageName == null || pageName.length() == 0)
			return false;
		
		for(String exclude:excludedPages)
		{
			// Matching is exact and case-sensitive, so "MainView" returns false but "mainview"
			// returns true.
			if(exclude.equals(pageName))
				return false;
		}
		
		return true;
	}
}
