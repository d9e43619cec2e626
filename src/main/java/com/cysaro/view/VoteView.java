/*
 * Shows a vote topic as its content text in white above one VoteOption row per option in a
 * TableLayout. Every bar is scaled to the topic's largest option count, and bars stay hidden until
 * hasResult is positive. setDenyViewing switches between a notice view and the whole options
 * table.
 */
package com.cysaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.model.TopicVoteExtraEntity;

public class VoteView extends LinearLayout {
	private TableLayout optionLayout;
	private TextView tvDenyViewing;
	private TextView tvContent;
    private Context mContext;

	public VoteView(Context context) {
		super(context);
        mContext = context;
		LayoutInflater.from(context).inflate(R.layout.vote_item, this, true);
		initView();
	}

	public VoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
		LayoutInflater.from(context).inflate(R.layout.vote_item, this, true);
		initView();
	}

	private void initView() {
		tvDenyViewing = (TextView) findViewById(R.id.denyView);
        optionLayout = (TableLayout) findViewById(R.id.optionsLayout);
		tvContent = (TextView) findViewById(R.id.content);
	}

	/**
	 * Hides the whole table, separately from the per-row bar hiding in setData; the two settings
	 * act independently.
	 */
	public void setDenyViewing(boolean denyViewing) {
		if (denyViewing) {
			tvDenyViewing.setVisibility(View.VISIBLE);
			optionLayout.setVisibility(View.GONE);
		} else {
			tvDenyViewing.setVisibility(View.GONE);
			optionLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rows are removed first, so repeated calls replace the options instead of appending to them.
	 * m starts at 1, so the first row uses barcolor2, then barcolor3, then barcolor4, and the
	 * cycle repeats.
	 */
	public void setData(TopicVoteExtraEntity tq) {
		tvContent.setText(tq.content);
		tvContent.setTextColor(this.getResources().getColor(R.color.white));
        optionLayout.removeAllViews();

		int m = 1;
		// One shared maximum means the most-voted option gets a full bar and the others are scaled
		// against it.
		int maxCount = tq.getMaxOptionCount();
		for (TopicVoteExtraEntity.Option option : tq.option) {
			VoteOption altOption = new VoteOption(mContext, m);
			altOption.setData(option, maxCount);

			// A hasResult of zero or less hides each bar, leaving only the option titles.
			if (tq.hasResult > 0) {
				altOption.setDenyViewing(false);
			}else{
				altOption.setDenyViewing(true);
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 6 px bottom margin spaces the rows; setMargins takes pixels, not dp.
			lp.setMargins(0, 0, 0, 6);
			altOption.setLayoutParams(lp);
            optionLayout.addView(altOption);
			m++;
		}
	}

}
