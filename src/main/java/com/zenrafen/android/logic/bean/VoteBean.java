/*
 * Parses a poll and its options from JSON, then gives each option a display colour. parse copies
 * the poll fields, reads whether the current user voted and builds the options through
 * VoteOptionBean.parseList. It then takes colours from an app resource array in an order drawn
 * from RandomUtil.randomInts. isEnded combines the closed and finished flags.
 */
package com.zenrafen.android.logic.bean;

import android.content.res.TypedArray;

import com.zenrafen.android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.runtime.RT;
import org.lorralix.util.RandomUtil;

/**
 * 投票实体类
 */
public class VoteBean extends JsonParser {
	
	public int voteId;
	public String title; // 投票标题
	public boolean showResult; // 是否显示投票结果(true显示/false不显示)
	public boolean closed; // 是否关闭(true关闭/false未关闭)
	public long createTime; // 创建时间
	public long closeTime; // 关闭时间
	public long finishTime; // 结束时间
	public boolean finished; // 是否结束(true结束/false未结束)
	public boolean voted;	// 当前用户是否参与投票(true参与/false未参与)
	public ArrayList<VoteOptionBean> options;
	
	/**
	 * 投票选项
	 */
	public static class VoteOptionBean extends JsonParser {

		public long optionId;
		public String description; // 选项内容
		public int voteCount; // 票数
		public float ratio = 0.0f;
		/**
		 * Set by VoteBean.parse after the options are built; VoteOptionBean.parse leaves it alone.
		 */
		public int color = 0; // 选项显示的颜色

		/**
		 * 解析列表JSON
		 */
		public static ArrayList<VoteOptionBean> parseList(final JSONArray ja) {
			return JsonParser.parseArray(VoteOptionBean.class, ja);
		}
		
		public VoteOptionBean parse(JSONObject jo) {
			if (null != jo) {
				optionId = jo.optLong("optionId");
				description = jo.optString("description");
				voteCount = jo.optInt("voteCount");
			}
			return this;
		}
		
		@Override
		public JsonParser parseJson(JSONObject jo) {
			return parse(jo);
		}
	}

	public VoteBean parse(JSONObject jb) {
		if (null != jb) {
			voteId = jb.optInt("voteId");
			title = jb.optString("title");
			showResult = jb.optBoolean("isShowResult");
			createTime = jb.optLong("createTime");
			closeTime = jb.optLong("closeTime");
			finishTime = jb.optLong("finishTime");
			closed = jb.optBoolean("isClosed");
			finished = jb.optBoolean("isFinished");
			try {
				// Without currentUser the lookup returns null, the next call throws, and voted
				// keeps its previous value.
				JSONObject jbUser = jb.optJSONObject("currentUser");
				voted = jbUser.optBoolean("isVoted");
			} catch (Exception e) {
			}
			JSONArray jaOptions = jb.optJSONArray("options");
			if (null != jaOptions && jaOptions.length() > 0) {
				options = VoteOptionBean.parseList(jaOptions);
				
				//########### 给每一组分配一个颜色 - Begin ###########
                TypedArray typedArrayColor = null;
                try {
                    // Any failure in this block is printed, and options not yet coloured keep
                    // colour 0.
                    typedArrayColor = RT.application.getResources().obtainTypedArray(R.array.article_portal_cell_color_array);
                    // The index values run from 0 to length-1, and their order decides which
                    // colour lands in each slot.
                    int[] randomIntArr = RandomUtil.randomInts(0, typedArrayColor.length() - 1, typedArrayColor.length());
                    int[] resColorArr = new int[ typedArrayColor.length() ];
                    for (int i = 0; i < randomIntArr.length; i++) {
                        resColorArr[i] = typedArrayColor.getColor(randomIntArr[i], 0);
                    }
                    for(int i=0; i<options.size(); i++){
                        VoteOptionBean voteOptionBean = options.get(i);
                        // Colours wrap when there are more options than colours: with 6 colours,
                        // index 6 reuses slot 0 and index 8 uses slot 2.
                        voteOptionBean.color=resColorArr[i%resColorArr.length];
                    }
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// A TypedArray must be recycled after use, so this runs even when colouring
					// failed.
					if (null != typedArrayColor) {
						typedArrayColor.recycle();
					}
				}
				//########### 给每一组分配一个颜色 - End ###########
				
			}
			
			
		}
		return this;
	}
	
	/**
	 *  是否已经结束
	 * @return true 已经结束，false 未结束
	 */
	public boolean isEnded() {
		// Either flag alone ends the poll, for example a poll that is closed while finished is
		// still false.
		return closed || finished;
	}

	@Override
	public JsonParser parseJson(JSONObject jo) {
		return parse(jo);
	}

}
