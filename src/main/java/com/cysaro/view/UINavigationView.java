/*
 * Inflates the navigator layout into itself and keeps its left button, right button and title.
 * Texts and backgrounds given through the navigation styleable attributes are applied. By default
 * the left button finishes the hosting Activity. Callers reach the three views through the getters
 * to change text or replace listeners.
 */
package com.cysaro.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.R;

/**标题栏: 左按钮、标题、右按钮**/
public class UINavigationView extends RelativeLayout {
	private Button btn_left;
	private Button btn_right;
	private TextView tv_title;

	public UINavigationView(Context context) {
		// Instances made in code pass null attrs, so no styled values are read.
		this(context, null);
	}

	public UINavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widgets_navigator, this, true);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.navigation);
			String text = a.getString(R.styleable.navigation_btn_leftText);
			// An unset attribute comes back null and leaves the layout's own value in place.
			if (text != null) {
				btn_left.setText(text);
			}
			text = a.getString(R.styleable.navigation_btn_rightText);
			if (text != null) {
				btn_right.setText(text);
			}
			text = a.getString(R.styleable.navigation_tv_title);
			if (text != null) {
				tv_title.setText(text);
			}
			Drawable d = a.getDrawable(R.styleable.navigation_left_drawable);
			if (d != null) {
				btn_left.setBackgroundDrawable(d);
			}
			d = a.getDrawable(R.styleable.navigation_right_drawable);
			if (d != null) {
				btn_right.setBackgroundDrawable(d);
			}
			// The TypedArray is recycled only after every value is read.
			a.recycle();
		}
		// 默认返回: 关闭所在的Activity, 页面可另设监听替换
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the context is not an Activity, the tap does nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	public Button getBtn_left() {
		return btn_left;
	}

	public Button getBtn_right() {
		return btn_right;
	}

	public TextView getTv_title() {
		return tv_title;
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	/**右按钮背景图**/
	public void setBtnRightBacground(int resId) {
		btn_right.setBackgroundResource(resId);
	}
}
