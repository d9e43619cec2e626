/*
 * Feeds a list of AnswerModel items to a list view, one inflated answer_list_item row per entry.
 * Rows are reused through a Holder stored as the view tag, so child views are looked up once per
 * inflated row and only the text is refreshed on each bind.
 */
package com.cysaro.imageloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.DataModel.AnswerModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnswerAdapter extends BaseAdapter {
	private List booklist = new ArrayList() ;
	Context context;
	private LayoutInflater mInflater;
	private File cache;
	
	/**
	 * The list is kept by reference, so getCount and getView read it directly, and every element
	 * must be an AnswerModel or the cast in getView throws.
	 */
	public AnswerAdapter (List<Object> booklist,Context pContext,File cache ){
		this.booklist = booklist;
		this.context = pContext;
		this.cache = cache;
		
		mInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder = null;
		// A new row has its child views found once and kept in the tag, and a recycled row takes
		// them back from the tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.answer_list_item, null);
			_Holder = new Holder();
			_Holder.pageTxt = (TextView) convertView.findViewById(R.id.pageNo);
			_Holder.title = (TextView) convertView.findViewById(R.id.title);
			_Holder.time = (TextView) convertView.findViewById(R.id.time);
			_Holder.answerImg = (ImageView) convertView.findViewById(R.id.answerImg);
			convertView.setTag(_Holder);
		}else{
			_Holder = (Holder) convertView.getTag();
		}
		
		AnswerModel answer = (AnswerModel) booklist.get(position);
		_Holder.pageTxt.setText(answer.getPageNum() + "页");
		// Joins the main and sub title values with fixed text between them.
		_Holder.title.setText(answer.getMainTitle() + "大题-"+answer.getSubTitle()+"小题");
		_Holder.time.setText(answer.getTime());
		
		answer.getAnswerPath();
		
		return convertView;
	}
	
	private class Holder{
		TextView pageTxt;
		TextView title;
		TextView time;
		ImageView answerImg;
	}
	
	@Override
	public int getCount() {
		return booklist.size();
	}

	@Override
	public Object getItem(int position) {
		return booklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}
}
