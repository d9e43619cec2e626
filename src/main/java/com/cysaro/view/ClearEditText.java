/*
 * Wraps an inflated text field and clear button. A watcher shows the button while the text is
 * non-empty and hides it when the text is empty. Tapping the button hides it and empties the
 * field. The hint comes from a hinttext resource attribute, or from a fixed fallback.
 */
package com.cysaro.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cysaro.R;
import com.cysaro.util.ViewUtil;

/**带清空的EditText**/
public class ClearEditText extends LinearLayout implements EdtInterface{
	ImageButton ib;
	EditText et;
	public ClearEditText(Context context) {
		this(context, null);
	}
	
	/**
	 * Inflates clear_edite and binds ib and et; the methods below use both. With no attrs the
	 * default hint is used.
	 */
	public ClearEditText(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.clear_edite, this, true);
		init(context,attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		ib = (ImageButton) ViewUtil.$(this, R.id.ib);
		et = (EditText) ViewUtil.$(this, R.id.et);
		et.addTextChangedListener(tw);

		ib.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				hideBtn();
				et.setText("");
			}
			
		});
		// The attribute is read with a null namespace, so only an unprefixed hinttext that holds a
		// resource reference counts; a literal string yields 0 and the fallback hint.
		int resouceId = attrs == null ? 0 : attrs.getAttributeResourceValue(null, "hinttext", 0);
        if (resouceId > 0) {
            et.setHint(context.getResources().getText(resouceId).toString());
        }else{
        	et.setHint("输入关键字");
        }
	
	}



	/**
	 * Field initialisers run before the constructor body, so tw already exists when init registers
	 * it.
	 */
	TextWatcher tw = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(s.length()==0){
				hideBtn();
			}else{
				showBtn();
			}
		}
	};

	@Override
	public void hideBtn() {
		// isShown also checks ancestors, so while the parent is hidden, hideBtn does nothing and
		// showBtn still sets VISIBLE.
		if(ib.isShown()){
			ib.setVisibility(View.GONE);
		}
	}

	@Override
	public void showBtn() {
		if(!ib.isShown()){
			ib.setVisibility(View.VISIBLE);
		}
	}
	
	public void addTextChangedListener(TextWatcher textwater){
		et.addTextChangedListener(textwater);
	}

	public String getText() {
		return et.getText().toString();
	}
}
