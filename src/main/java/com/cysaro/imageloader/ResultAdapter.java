/*
 * Binds a list of BookInfoResponse items to book_list_item rows showing the book name, its answer
 * count and a cover image. Child views are cached in a Holder tag, and each bind starts a fresh
 * asynchronous cover load through a new MyAdapter for the row's book id.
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
import com.cysaro.edu.response.model.BookInfoResponse;
import com.cysaro.view.ImageViewTouch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends BaseAdapter {
	private List booklist = new ArrayList() ;
	private Context context;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private String url;
	private File cache;
	
	
	/**
	 * The list is used by reference, and every element must be a BookInfoResponse or the cast in
	 * getView throws.
	 */
	public ResultAdapter (List booklist,Context pContext,File cache ){
		this.booklist = booklist;
		this.context = pContext;
		this.cache = cache;
		
		mInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.book_list_item, null);
			_Holder = new Holder();
			_Holder.BookSubject = (TextView) convertView.findViewById(R.id.BookSubject);
			_Holder.answerCount = (TextView) convertView.findViewById(R.id.answercount);
			_Holder.bookcover = (ImageView) convertView.findViewById(R.id.bookImg);
			convertView.setTag(_Holder);
		}else{
			_Holder = (Holder) convertView.getTag();
		}
		
		// Resets the cover to the launcher icon first, so a recycled row shows that icon instead
		// of the previous book's cover until the new one arrives.
		_Holder.bookcover.setImageResource(R.drawable.ic_launcher);
		BookInfoResponse bookInfo = (BookInfoResponse) booklist.get(position);
		String bookId = bookInfo.getBookId();
		// The cover address is built from the book id, and the url field is overwritten on each
		// bind.
		url = "http://covers.example/content/book/getCoverByBid/"+bookId+"/test/test/test/content.rest";	
		// The bookImg view must be an ImageViewTouch, or the cast throws.
		new MyAdapter(context, cache).asyncloadImage((ImageViewTouch) _Holder.bookcover, url, bookId);
		
		_Holder.BookSubject.setText(bookInfo.getBookName());
		// Concatenating with an empty string turns the count into a String, so setText shows it as
		// text.
		_Holder.answerCount.setText(bookInfo.getAnswerCount()+"");
		
		return convertView;
	}
	private class Holder{
			TextView BookSubject;
			TextView answerCount;
			ImageView bookcover;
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
		return position;
	}

}
