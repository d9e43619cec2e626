/*
 * Lists the children registered to this parent, read as one delimited string from ConstantsDAO.
 * Each child gets a row with an avatar and a name, followed by a one-pixel divider. Tapping a row
 * opens EvaluateBadgeForParentActivity for that child with "isback" set, so that screen shows its
 * back button. Both navigation buttons are hidden here, and no commands are issued, so the result
 * callback does nothing.
 */
package com.cysaro.edu.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.UINavigationView;

import java.util.HashMap;

public class EvaluateChildActivity extends BaseActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_children);
		childrenView = (LinearLayout) ViewUtil.$(this, R.id.ll_children);
		UINavigationView ui = (UINavigationView) ViewUtil.$(this,
				R.id.uinavigationView);
		ui.setTitle("家长点评");
		ui.getBtn_right().setVisibility(LinearLayout.INVISIBLE);
		ui.getBtn_left().setVisibility(LinearLayout.INVISIBLE);
		String children = ConstantsDAO.getChildren(this);
		// A blank string produces a single text row instead of any child rows.
		if (StringUtil.isBlank(children)) {
			TextView tv = new TextView(this);
			tv.setText("没有孩子注册");
			childrenView.addView(tv);
		} else {
			// entries are separated by ';', fields within an entry by ','
			String[] childrenArr = children.split(";");
			for (String child : childrenArr) {
				RelativeLayout convertView = (RelativeLayout) LayoutInflater
						.from(this).inflate(R.layout.picwithtitle, null);
				ImageView img = (ImageView) ViewUtil.$(convertView,
						R.id.ItemImage);
				TextView tv = (TextView) ViewUtil.$(convertView, R.id.ItemText);
				// The fields are username, display name and avatar URL. A limit of -1 keeps
				// trailing empty fields, so "u1,Ann," still yields three fields with an empty URL.
				String[] split = child.split(",", -1);
				String tempfilename = split[0];
				tv.setText(split[1]);
				String logoimg = split[2];
				// A blank URL skips the loader and shows the nohead placeholder directly.
				if (!StringUtil.isBlank(logoimg)) {
					// The cached avatar file is named after the child's username.
					String filepath = Constants
							.getCachePath(EvaluateChildActivity.this)
							+ tempfilename + ".jpg";
					ImageLoader.getInstance(EvaluateChildActivity.this)
							.displayImage(logoimg, img, false, 0, filepath,
									new ImageLoader.OnImageLoadListener() {

										@Override
										public void onImageLoad(View view,
												Integer t, String filePath,
												Bitmap bitmap) {
											if (view != null) {
												ImageView h = (ImageView) view;
												if (bitmap != null) {
													h.setImageBitmap(bitmap);
												} else {
													// If the loader returns no bitmap, the nohead
													// placeholder is used.
													h.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.nohead));
												}
											}

										}

										@Override
										public void onError(Integer t) {

										}
									});
				} else {
					img.setImageDrawable(getResources().getDrawable(
							R.drawable.nohead));
				}
				// The whole entry is stored on the row, and the click handler re-splits it, so
				// each row opens its own child.
				convertView.setTag(child);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(EvaluateChildActivity.this,
								EvaluateBadgeForParentActivity.class);
						String[] split = v.getTag().toString().split(",", -1);
						it.putExtra("cusername", split[0]);
						it.putExtra("ctruename", split[1]);
						it.putExtra("logoimg", split[2]);
						// Setting this to true makes the badge screen keep its back button
						// visible.
						it.putExtra("isback", true);
						startActivity(it);
					}
				});
				childrenView.addView(convertView);
				// A divider is added after every row, including the last.
				View linev = new View(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				linev.setLayoutParams(lp);
				linev.setBackgroundColor(getResources().getColor(
						R.color.bordergrey));
				childrenView.addView(linev);
			}
		}
	}

	LinearLayout childrenView;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * This screen sends no commands, so there are no results to handle.
	 */
	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {

	}
}
