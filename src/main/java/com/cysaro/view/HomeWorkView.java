/*
 * Inflates a left-side chat message layout and shows a ZuoYeEntity's text in its content view; the
 * topic is only stored and returned, never displayed.
 */
package com.cysaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.model.ZuoYeEntity;

public class HomeWorkView extends LinearLayout {
	Context ctx;
	private TopicEntity topic;

	public HomeWorkView(Context context) {
		super(context);
		ctx = context;
		LayoutInflater.from(context).inflate(
				R.layout.chat_item_msg_left_simple, this, true);
		initview();
	}
	public HomeWorkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(
				R.layout.chat_item_msg_left_simple, this, true);
		initview();
	}

	public TopicEntity getTopic() {
		return topic;
	}

	public void setTopic(TopicEntity topic) {
		this.topic = topic;
	}

	private TextView content, username;

	/**
	 * Both constructors call this right after inflating, so content is bound before setData runs.
	 */
	private void initview() {
		content = (TextView) findViewById(R.id.tv_chatcontent);
	}

	public void setData(ZuoYeEntity entity) {
		// entity must be non-null; its text replaces any earlier content.
		content.setText(entity.getText());
	}

}
