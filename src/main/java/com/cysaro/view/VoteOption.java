/*
 * Shows one vote option as a title with a progress bar, choosing the bar drawable from the row
 * position modulo 3; setData sets the option text and its count out of maxCount, and
 * setDenyViewing hides only the bar.
 */
package com.cysaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.model.TopicVoteExtraEntity;

public class VoteOption extends LinearLayout {
	private TextView tvTitle;
	private TextProgressBar progress;

	public VoteOption(Context context, int pos) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.vote_option, this, true);
		initview(pos);
	}

	public VoteOption(Context context, AttributeSet attrs, int pos) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.vote_option, this, true);
		initview(pos);
	}

	/**
	 * Example: pos 1 gives barcolor2, 2 gives barcolor3 and 3 gives barcolor4; a negative pos
	 * gives a negative remainder, hits default and keeps the layout's own drawable.
	 */
	private void initview(int pos) {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		progress = (TextProgressBar) findViewById(R.id.progress);
		int n = pos % 3;
		switch (n) {
		case 0:
			progress.setProgressDrawable(getResources().getDrawable(
					R.drawable.barcolor4));
			break;
		case 1:
			progress.setProgressDrawable(getResources().getDrawable(
					R.drawable.barcolor2));
			break;
		case 2:
			progress.setProgressDrawable(getResources().getDrawable(
					R.drawable.barcolor3));
			break;
		default:
			break;
		}
		tvTitle.setVisibility(VISIBLE);
	}

	/**
	 * The bar is filled optioncount out of maxCount; for example, 3 of 12 fills a quarter.
	 */
	public void setData(TopicVoteExtraEntity.Option option, int maxCount) {
		tvTitle.setText(option.optionval);
		progress.setMax(maxCount);
		progress.setProgress(option.optioncount);
	}

	public void setDenyViewing(boolean denyViewing) {
		if (denyViewing) {
			// GONE frees the bar's space, so the title stays visible on its own.
			progress.setVisibility(View.GONE);
		} else {
			progress.setVisibility(View.VISIBLE);
		}

	}
}
