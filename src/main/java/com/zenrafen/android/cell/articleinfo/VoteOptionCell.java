/*
 * Renders one vote option: its title and, once results may be shown, a coloured bar sized to the
 * option's ratio plus a percentage label. A second copy of the title sits in a layout whose width
 * is clipped to the bar, so the title can be shown over the bar only as far as the bar reaches.
 * Sizing depends on measured widths, so bind only stores its arguments until the first changed
 * layout records the title and bar-area widths. onLayout then repeats the pending bind.
 */
package com.zenrafen.android.cell.articleinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.bean.VoteBean;

import java.text.DecimalFormat;

/***
 * 投票列表item View
 */
public class VoteOptionCell extends LinearLayout {

	private View progressView;
	private TextView ratioText;
	private RelativeLayout progressLayout;
	int titleWidth = 0;
	int progressWidth = 0;
	// 进度条最大长度
	int barWidth = 0;
	boolean pendingBind = false;
	private TextView titleText;
	private TextView titleProgressText;
	private LinearLayout titleProgressLayout;
	ViewGroup.MarginLayoutParams progressParams;
	ViewGroup.MarginLayoutParams titleProgressParams;
	public VoteBean vote;
	public VoteBean.VoteOptionBean option;
	int position;

	public VoteOptionCell(Context context) {
		super(context);
		this.init();
	}

	private void findViews() {
		this.progressView = this.findViewById(R.id.progres_gb);
		this.ratioText = (TextView) this
				.findViewById(R.id.progres_ratio);
		this.progressLayout = (RelativeLayout) this
				.findViewById(R.id.layout_progres);
		this.titleText = (TextView) this
				.findViewById(R.id.tv_option_title);
		titleProgressText = (TextView) this
				.findViewById(R.id.tv_option_title_progress);
		titleProgressLayout = (LinearLayout) this
				.findViewById(R.id.tv_option_title_progress_layout);
	}

	private void init() {
		LayoutInflater.from(this.getContext()).inflate(
				R.layout.cell_article_vote_option,
				this);
		this.findViews();
		// These params are fetched again in onLayout, so later width changes apply to the views'
		// current layout params.
		this.progressParams = (ViewGroup.MarginLayoutParams) this.progressView.getLayoutParams();
		titleProgressParams = (ViewGroup.MarginLayoutParams) titleProgressLayout.getLayoutParams();

	}

	// 设置进度
	public void setProgressFraction(float fraction) {
		try {
			// This scales the bar width from the last results bind. Before such a bind barWidth is
			// 0, so the bar stays empty. For example, barWidth 150 with fraction 0.5 gives 75 px,
			// and the title overlay gets the smaller of 75 and titleWidth.
			this.progressParams.width = (int) (this.barWidth * fraction);
			this.progressView.setLayoutParams(this.progressParams);
			//调整进度文字宽度
			int width = progressParams.width < titleWidth ? progressParams.width : titleWidth;
			titleProgressParams.width = width;
			titleProgressLayout.setLayoutParams(titleProgressParams);
		} catch (Exception e) {

		}
	}

	public void bind(VoteBean vote, VoteBean.VoteOptionBean option, int position) {
		this.vote = vote;
		this.option = option;
		this.position = position;
		// Before measurement both widths are 0, so the call is deferred. pendingBind tells
		// onLayout to call bind again with the stored arguments.
		if ((this.titleWidth == 0) || (this.progressWidth == 0)) {
			this.pendingBind = true;
			return;
		}

		this.pendingBind = false;
		this.titleText.setText(option.description);
		this.titleProgressText.setText(option.description);

		// Results appear only when the vote allows them and either the vote has ended or the user
		// has voted. Otherwise the bar and the title overlay are removed with GONE.
		if (vote.showResult && (vote.isEnded() || vote.voted)) {
			this.titleText.setTextColor(this.getResources().getColor(R.color.black));
			this.progressView.setBackgroundColor(option.color);

			// The ratio is a percentage of the full bar area. For example, ratio 37.5 with
			// progressWidth 400 gives 150 px.
			this.barWidth = (int) ((option.ratio / 100.0f) * this.progressWidth);
			this.progressParams.width = this.barWidth;
			this.progressView.setLayoutParams(this.progressParams);

			String ratio = "0%";
			// Whole ratios print without a decimal (40 gives "40%"). Others get one decimal place
			// through DecimalFormat (37.5 gives "37.5%"), and 0 gives "0%".
			if (option.ratio != 0) {
				int which = (int) option.ratio;
				if (which == option.ratio) {
					String ratio_i = which + "%";
					ratio = ratio_i;
				} else {

					DecimalFormat df = new DecimalFormat("0.0");
					String ratio_f = df.format(option.ratio) + "%";
					ratio = ratio_f;

				}
			}

			this.ratioText.setText(ratio);
			this.progressLayout.setVisibility(View.VISIBLE);
			//调整进度文字宽度
			int width = progressParams.width < titleWidth ? progressParams.width : titleWidth;
			titleProgressParams.width = width;
			titleProgressLayout.setLayoutParams(titleProgressParams);
			titleProgressLayout.setVisibility(View.VISIBLE);
		} else {
			this.titleText.setTextColor(this.getResources().getColor(R.color.black));
			this.progressLayout.setVisibility(View.GONE);
			titleProgressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Widths are read only on a changed layout, after children are measured. Those are the
		// values that bind needs.
		if (changed) {
			this.progressParams = (ViewGroup.MarginLayoutParams) this.progressView.getLayoutParams();
			titleProgressParams = (ViewGroup.MarginLayoutParams) titleProgressLayout.getLayoutParams();
			this.titleWidth = this.titleText.getMeasuredWidth();
			ViewGroup.LayoutParams textLayout = titleProgressText.getLayoutParams();
			// Fixing the overlay text at the full title width makes it lay out the same as the
			// main title while its container is narrowed to the bar.
			textLayout.width = titleWidth;
			titleProgressText.setLayoutParams(textLayout);
			this.progressWidth = this.progressLayout.getMeasuredWidth();
			if (this.pendingBind) {
				this.bind(this.vote, this.option, this.position);
			}
		}
	}
}
