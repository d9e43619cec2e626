/*
 * Shows image paths as 40dp thumbnails in a grid, followed by one add tile, all driven by the
 * shared files list; each change to that list is followed by notifyDataSetChanged. addImage
 * appends jpg or png paths up to four, and setImages swaps in a whole list. Tapping a thumbnail
 * opens a dialog to delete it or enlarge its bitmap. Move events are swallowed, so the grid cannot
 * scroll.
 */
package com.cysaro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysaro.R;
import com.cysaro.util.BmpUtil;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class GridCameraView extends LinearLayout {
	public static final int RESULT_LOAD_IMAGE = 100;
	public static final int RESULT_CAPTURE_IMAGE = 101;
	public static final int RESULT_CAPTURE_VIDEO = 102;
	private ImageAdapter adapter;
	

	public List<String> getFiles() {
		return files;
	}

	public void setImages(List<String> images) {
		//引用赋值，与调用方共用同一个列表
		this.files=images;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 文件路径列表
	 */
	public List<String> files = new ArrayList<String>();
	public List<ImageView> imgList = new ArrayList<ImageView>();

	Context gContext;
	GridView gridview;

	public GridCameraView(Context context) {
		super(context);
		gContext = context;
		LayoutInflater.from(context).inflate(R.layout.widgets_gridcamera, this,
				true);
		gridview = (GridView) ViewUtil.$(this, R.id.groupPics);
		initView();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true without dispatching keeps ACTION_MOVE from every child; down and up
		// events still pass through, so taps work.
		if(ev.getAction()==MotionEvent.ACTION_MOVE){
			return true;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}
	
	public void addImage(String image) {
		// The suffix test ignores case, so "A.PNG" passes and any other path is silently ignored;
		// no add happens while the list holds four entries.
		if ((image.toLowerCase().endsWith(".jpg") 
				|| image.toLowerCase().endsWith(".png"))
				&& files.size() != 4) {
			files.add(image);
			adapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		adapter = new ImageAdapter(gContext);
		gridview.setAdapter(adapter);

	}

	public class ImageAdapter extends BaseAdapter {

		/**
		 * Overwrites the outer gContext; initView passes that same context.
		 */
		public ImageAdapter(Context c) {
			gContext = c;
		}

		@Override
		public int getCount() {
			// One extra slot holds the add tile: with three files, positions 0 to 2 are thumbnails
			// and 3 is the tile.
			return files.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(gContext);
			} else {
				imageView = (ImageView) convertView;
			}
			System.out.println(position + "," + files.size() + "si");
			if (position < files.size()) {
				imageView
						.setLayoutParams(new AbsListView.LayoutParams(FenBianLvUtil
								.dip2px(gContext, 40), FenBianLvUtil.dip2px(gContext,
										40)));

				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						// The bitmap is decoded each time the cell is bound; this final bm is the
						// image the enlarge action later shows.
						final Bitmap bm = BmpUtil.getBitmp(files.get(position));
						BitmapDrawable bd = new BitmapDrawable(gContext
								.getResources(), bm);
						imageView.setBackgroundDrawable(bd);

				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						new AlertDialog.Builder(gContext)
								.setTitle("工具")
								.setItems(
										new String[] { "删除", "放大" },
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												switch (whichButton) {
												case 0:
													// position was captured at bind time;
													// notifyDataSetChanged rebinds every cell, so later
													// items get their shifted positions.
													files.remove(position);
													adapter
															.notifyDataSetChanged();
													break;
												case 1:
													ViewUtil.playJPG(bm,gContext);
													break;
												default:
													
												}
											}
										}).show();

					}
				});
			} else {
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setBackgroundResource(R.drawable.add);
				// A recycled image cell drops its delete/enlarge listener.
				imageView.setOnClickListener(null);
				// setOnClickListener marks the view clickable even for null, so this call must
				// come after it to leave the add tile unclickable.
				imageView.setClickable(false);

			}
			return imageView;
		}
	}
}
