/*
 * Opens with the topic text from the launching intent and requests GET_WEIPING_LIST, passing
 * topicId as diaryid. On success, the returned msg plus a fixed reminder sentence fills the edit
 * box and enables OK. OK hands the edited text back to the caller as extra "t" with RESULT_OK.
 * Cancel and back finish with no result.
 */
package com.cysaro.edu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.util.ViewUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

//教师-催作业
public class CuiZuoYeActivity extends BaseActivity
{

	private View bt_ok, bt_cancel;
	private EditText et_cuizuoyecontent;
	
	private final int CUIZUOYE = 201;	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuizuoye);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		bt_ok = ViewUtil.$(this, R.id.bt_ok);
		et_cuizuoyecontent = (EditText) ViewUtil.$(this, R.id.et_cuizuoyecontent);
		TextView title = (TextView) ViewUtil.$(this, R.id.title);
		
		Intent i = getIntent();
		 // getExtras() must be non-null, so the caller has to supply extras.
		 title.setText(i.getExtras().getString("topiccontent"));
		final CuiZuoYeActivity activity = this;
				 
		bt_ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The intent only carries the result for setResult and is never started.
				Intent i = new Intent(activity, HomeWorkDetail4teacherActivity.class);

				String tcontent = et_cuizuoyecontent.getText().toString();
				 
				 i.putExtra("t", tcontent);
				 
				 setResult(RESULT_OK, i);
				 
				 finish();
				 
					}
					
				});
		
		// setOnClickListener makes the view clickable, so this call has to come after it. It keeps
		// OK disabled until the fetch succeeds.
		bt_ok.setClickable(false);

		bt_cancel = ViewUtil.$(this, R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		View btn_back = ViewUtil.$(this, R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("diaryid", i.getExtras().getString("topicId"));
		doAsyncCommnad("GET_WEIPING_LIST", params);
	}
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// 延时切换软键盘
		final Timer timer = new Timer();
		// After 500 ms, on the timer thread, this toggles the soft keyboard. Cancelling the timer
		// ends that thread.
		timer.schedule(new TimerTask()
		{

			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) et_cuizuoyecontent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();

			}

		}, 500);

	}
	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra)
	{
		if (commandId.equals("GET_WEIPING_LIST"))
		{
			// Unboxing requires a "succeed" key once rtnExtra is non-null.
			if (rtnExtra != null && (Boolean)rtnExtra.get("succeed"))
			{				
				et_cuizuoyecontent.setText(rtnExtra.get("msg").toString()+ "还没有交作业，赶快在线提交作业自评吧！");				
				bt_ok.setClickable(true);
			}
		}
	}
}
