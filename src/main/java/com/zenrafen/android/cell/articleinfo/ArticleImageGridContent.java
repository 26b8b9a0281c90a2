/*
 * Shows an article's pictures in a grid for contentType 2 or 3 and opens a picture browser on tap.
 * bindItem fills ImgAdapter with the ArticlePictureBean list and builds imageUrls alongside it,
 * using an empty string for each prohibited picture. onItemClick maps the tapped picture back to
 * its url. openImage then passes only the non-empty urls to ViewGT, with the index of the tapped
 * one.
 */
package com.zenrafen.android.cell.articleinfo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.RDBaseAdapter;
import org.lorralix.runtime.RT;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.CustomGridView;

public class ArticleImageGridContent extends LinearLayout implements
		AdapterView.OnItemClickListener, ListCell {
	private LinearLayout gridContainer;
	private CustomGridView imageGrid;

	/**
	 * Same order as article.pictures and without the inserted null slot; "" marks a prohibited
	 * picture. It stays null until the first matching bind, so openImage needs bindItem to have
	 * run first.
	 */
	ArrayList<String> imageUrls;
	ImgAdapter imageAdapter = new ImgAdapter();

	public ArticleImageGridContent(Context context) {
		super(context);
		init();

	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.subview_article_quote_content_grid, this);
		findViews();
		gridContainer.setVisibility(View.GONE);

		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(this);

	}

	public void findViews() {
		gridContainer = (LinearLayout) findViewById(R.id.container);
		imageGrid = (CustomGridView) findViewById(R.id.text_grid_view);
	}

	ArticleBean article;

	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		if (obj != null && obj instanceof ArticleBean) {
			article = (ArticleBean) obj;

			if ((article.contentType == 2 || article.contentType == 3)
					&& article.pictures != null && article.pictures.size() > 0) {

				imageUrls = new ArrayList<String>();

				// Adapter items and imageUrls are rebuilt together on every matching bind.
				imageAdapter.clearItems();
				for (ArticlePictureBean pb : article.pictures) {
					if (pb.isProhibited()) {
						imageUrls.add("");
					} else {
						imageUrls.add(pb.url);
					}
					imageAdapter.addItem(pb);
				}

				// 四张图时在第三格插入空位，排成两行两张
				if (imageAdapter.getCount() == 4) {
					// getData is edited directly, so the notify below is needed. The null slot is
					// drawn INVISIBLE by getView and ignored by onItemClick.
					imageAdapter.getData().add(2, null);
				}

				imageAdapter.notifyDataSetInvalidated();
				gridContainer.setVisibility(View.VISIBLE);
				return;
			}
		}

		gridContainer.setVisibility(View.GONE);
	}

	public void openImage(String url) {
		ArrayList<String> urls = new ArrayList<String>();
		for (String u : imageUrls) {
			if (!StringUtil.isEmpty(u)) {
				urls.add(u);
			}
		}
		// Example: pictures A, prohibited B and C give urls [A, C], so tapping C opens at index 1.
		// A url that is not found gives -1, which is raised to 0. The context must be an Activity
		// for the cast below.
		int index = urls.indexOf(url);
		index = Math.max(index, 0);
		ViewGT.showBrowsePicturesDialog(
				(Activity) ArticleImageGridContent.this.getContext(), urls,
				index, 3, article);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			ArticlePictureBean pb = (ArticlePictureBean) (parent.getAdapter())
					.getItem(position);
			// Null slots and prohibited pictures open nothing. Any exception here is swallowed.
			if (pb != null && !pb.isProhibited())
				openImage(pb.url);
		} catch (Exception e) {
		}
	}

	public class ImgAdapter extends RDBaseAdapter<ArticlePictureBean> {
		public int columns = 3;
		int spacing = PhoneUtil.dip2px(20.0f, RT.appContext);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 创建视图
			View view = null;
			if (convertView == null) {
				view = FrescoImageHelper.createView(parent.getContext());
				// The cell side is (screen width − 2×spacing − dip2px((columns−1)×6)) / columns.
				// If dip2px gives 60 for 20 and 36 for 12, a 1080-pixel screen yields (1080 − 120
				// − 36) / 3 = 308, giving square cells of 308 pixels.
				int w = (PhoneUtil.getScreenWidth(parent.getContext())
						- (spacing * 2) - PhoneUtil
							.dip2px(((columns - 1) * 6), parent.getContext()))
						/ columns;
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w, w);

				view.setLayoutParams(lp);
			} else {
				view = convertView;
			}

			try {
				ArticlePictureBean item = (ArticlePictureBean) getItem(position);
				if (item != null) {
					// Prohibited pictures still load, but with the B_C_M parameter instead of C_M.
					FrescoParam param = new FrescoParam(item.url,
							item.isProhibited() ? FrescoParam.QiniuParam.B_C_M
									: FrescoParam.QiniuParam.C_M);
					param.DefaultImageID = R.drawable.pic_default_small;
					FrescoImageHelper.getImage(param, (SimpleDraweeView) view,
							null);
					view.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE, so the null slot still occupies its grid cell.
					view.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}
}
