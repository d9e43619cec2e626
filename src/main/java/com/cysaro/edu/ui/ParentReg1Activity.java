package com.cysaro.edu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.R;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.UINavigationView;

import java.util.HashMap;

/**
 * First step of parent registration. The invitation code is checked by the server before moving on
 * to ParentReg2Activity.
 */
public class ParentReg1Activity extends BaseActivity{
	private EditText yqm;
	private View v_next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_reg1);
		UINavigationView navi = (UINavigationView) ViewUtil.$(this,R.id.uinavigationView);
		navi.setTitle(getResources().getString( R.string.parentreg));
		navi.getBtn_left().setVisibility(View.VISIBLE);
		navi.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		yqm = (EditText) ViewUtil.$(this,R.id.et_yqm);
		v_next = ViewUtil.$(this,R.id.bt_next);
		v_next.setClickable(Boolean.TRUE);	
		v_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String yqmtext = yqm.getText().toString();
				// Only empty input is rejected here. Any other text goes to the server check.
				if(yqmtext.length()==0){
					Toast.makeText( getApplicationContext(), "请正确输入邀请码.", Toast.LENGTH_SHORT).show();
				}
				else{
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("code", yqmtext);
					// The button is disabled and relabelled until the result arrives, so the code
					// cannot be submitted twice.
					v.setClickable(Boolean.FALSE);				
					((TextView)v).setText("处理中...");
					doAsyncCommnad("CHECKGROUPCODE", param);
				}
			}
		});
	}
	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		if("CHECKGROUPCODE".equals(commandId)){
			if(rtnExtra.containsKey("succeed")&&(Boolean)rtnExtra.get("succeed")){
				Intent inext = new Intent(ParentReg1Activity.this,ParentReg2Activity.class);				
				// The code is read again from the field and passed to the next step.
				inext.putExtra("code", yqm.getText().toString());
				v_next.setClickable(Boolean.TRUE);
				((TextView)v_next).setText("下一步");
				startActivity(inext);
			}else{
				Toast.makeText( getApplicationContext(), "邀请码错误.", Toast.LENGTH_SHORT).show();
				// On failure the button is re-enabled so the user can correct the code.
				v_next.setClickable(Boolean.TRUE);
				((TextView)v_next).setText("下一步");
			}
		}	
	}
}
