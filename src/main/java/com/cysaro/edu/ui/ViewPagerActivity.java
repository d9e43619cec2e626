package com.cysaro.edu.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.HackyViewPager;
import com.cysaro.view.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewPagerActivity extends Activity {
	private HackyViewPager mViewPager;
	private int imageCount; // 一共有几个页面
	private ImageView[] imageViews;
	private LinearLayout lin;// 下标点的容器

	private List<String> mImageList; // 存放图片在缓存中的文件名
	private boolean isRemote;
	private List<String> urlList; // 存放需要大图显示的图片的链接
	private ArrayList<PhotoView> viewList = new ArrayList<PhotoView>();
	private List<String> localList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_enlarge);

		mViewPager = ViewUtil.$(this, R.id.vpage);
		lin = ViewUtil.$(this, R.id.viewGroup);

		Bundle b = this.getIntent().getExtras();
		isRemote = b.getBoolean("isRemote");

		if (isRemote) {
			mImageList = Arrays.asList(b.getString("imagepath").split(","));
			urlList = Arrays.asList(b.getString("imageUrl").split(","));
			imageCount = mImageList.size();
		} else {
			localList = Arrays.asList(b.getString("localPath").split(","));
			imageCount = localList.size();
		}
		// 小圆点
		if (imageCount > 0) {
			imageViews = new ImageView[imageCount];
			for (int i = 0; i < imageCount; i++) {
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 5, 0);
				imageView.setLayoutParams(lp);

				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.u7);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.u9);
				}
				lin.addView(imageView);
				viewList.add(new PhotoView(this));

			}

		}
		if (imageCount < 2) {
			lin.setVisibility(View.GONE);
		}
		mViewPager.setAdapter(new SamplePagerAdapter(this));
		mViewPager.setOnPageChangeListener(mPageChangeListener);
	}

	/**
	 * 设置选中的点变化
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < imageViews.length; i++) {
			if (i == selectItems) {
				imageViews[i].setBackgroundResource(R.drawable.u7);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.u9);
			}
		}
	}

	/**
	 * 监听事件
	 */
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			setImageBackground(arg0 % imageViews.length);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	class SamplePagerAdapter extends PagerAdapter {
		ImageLoader mImageLoader;
		Context context;
		public SamplePagerAdapter(Context context) {
			this.context = context;
			mImageLoader = ImageLoader.getInstance(context);
		}

		@Override
		public int getCount() {
			return imageCount;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = viewList.get(position);
			if (isRemote) {
				if (photoView.getTag(R.id.image_loaded) == null) {
					String filepath = Constants.getCachePath(ViewPagerActivity.this) + mImageList.get(position).replace(".", "_suolue.");
					Bitmap b = mImageLoader.decodeFile(new File(filepath), 100);
					photoView.setImageBitmap(b);
					container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					String urlpath = Constants.getCachePath(ViewPagerActivity.this) + mImageList.get(position);
					mImageLoader.displayImage(urlList.get(position), photoView, false, position, urlpath, 500, new ImageLoader.OnImageLoadListener() {
						@Override
						public void onImageLoad(View view, Integer t, String path, Bitmap bitmap) {
							if (bitmap != null) {
								((ImageView) view).setImageBitmap(bitmap);
							}
						}

						@Override
						public void onError(Integer t) {
						}
					});
				}else{
					container.addView(photoView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
			}else{
				Bitmap b = mImageLoader.decodeFile(new File(localList.get(position)), 500);
				photoView.setImageBitmap(b);
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
