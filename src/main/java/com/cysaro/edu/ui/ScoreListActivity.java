/*
 * Sets up the score list screen with its title and a hidden back button; it sends no commands and
 * handles none.
 */
package com.cysaro.edu.ui;

import android.os.Bundle;
import android.view.View;

import com.cysaro.R;
import com.cysaro.view.UINavigationView;

import java.util.HashMap;

public class ScoreListActivity extends BaseListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_list);
		UINavigationView navi = (UINavigationView) findViewById(R.id.uinavigationView);
		// INVISIBLE hides the button but keeps its space in the bar.
		navi.getBtn_left().setVisibility(View.INVISIBLE);
		navi.setTitle(getResources().getText(R.string.score).toString());
	}

	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
	}
}
