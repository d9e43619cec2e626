/*
 * Registration entry screen: it shows the reg layout under a titled navigation bar whose left
 * button closes the screen, and opens ParentReg1Activity when the parent-registration view is
 * tapped.
 */
package com.cysaro.edu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.cysaro.R;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.UINavigationView;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		UINavigationView navi = (UINavigationView) ViewUtil.$(this,
				R.id.uinavigationView);
		navi.setTitle(getResources().getString(R.string.reg));
		navi.getBtn_left().setVisibility(View.VISIBLE);
		navi.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View parentview = findViewById(R.id.tv_parentregid);
		parentview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This activity stays on the back stack, so returning from the parent flow lands
				// back here.
				Intent inext = new Intent(RegisterActivity.this,
						ParentReg1Activity.class);
				startActivity(inext);
			}
		});
	}

	/**
	 * This screen sends no async command, so there is no reply to handle.
	 */
	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
	}
}
