/*
 * Fetches images and audio files for list rows on worker threads, treating the file at each
 * caller-given path as a disk copy and keeping decoded bitmaps in memory. A display call stamps
 * the view and serves a memory hit at once. On a miss it queues a PhotosLoader4Listener that reads
 * or downloads the file, decodes it downscaled, caches it and posts a BitmapDisplayer to the UI
 * thread. Tasks for the same path take turns through isLoadingMap, guarded by mLock, and the stamp
 * is checked before loading, after loading and on the UI thread.
 */
package com.cysaro.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cysaro.R;
import com.cysaro.edu.network.ZincHttpSyncClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Single shared loader. It keeps decoded bitmaps in an in-memory LRU keyed by url and loads on
 * five worker threads. Each request stamps its view with a tag of its own, and a result is
 * dropped if the view has been stamped again since.
 */
public class ImageLoader {
	
	/**
	 * Largest heap the VM will grant, in KB, so a 64 MB heap gives 65536.
	 */
	int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024);
	/**
	 * A tenth of the heap, 6553 KB for a 64 MB heap, and the LRU evicts least recently used
	 * bitmaps once their summed sizes pass it.
	 */
	int cacheSize = maxMemory/10;
	
	public LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(cacheSize){
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// A 1000x800 bitmap at 4 bytes per pixel has 4000-byte rows, giving 4000*800/1024 =
			// 3125 KB.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024; //--与cacheSize同为KB
		}
	};//内存缓存
	/**
	 * Shown by setImage in place of a null bitmap, and while it is null a null bitmap leaves the
	 * view untouched.
	 */
	private Bitmap defaultImage = null;
	private Context mContext;
	/**
	 * Paths whose file some task is currently fetching or decoding, where only the keys matter.
	 */
	private ConcurrentHashMap<String, Boolean> isLoadingMap;
	/**
	 * Held while a task checks and claims a path in isLoadingMap, so two tasks cannot both claim
	 * the same path.
	 */
	private ReentrantLock mLock;
	/**
	 * With five threads, further requests wait in the pool's queue in submission order.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private static ImageLoader imageLoader = null;
	private AtomicLong stamp = new AtomicLong(); //--每次请求的标记各不相同
	
	private ImageLoader(Context context){
		super();
		mContext = context;
		isLoadingMap = new ConcurrentHashMap<String, Boolean>();
		mLock = new ReentrantLock();
	}
	public void setDefaultImage(Bitmap defaultImage) {
		this.defaultImage = defaultImage;
	}
	/**
	 * Creates the loader on the first call and keeps that first context for resources, so contexts
	 * passed to later calls are ignored.
	 */
	public static ImageLoader getInstance(Context context){
		if(imageLoader == null){
			imageLoader = new ImageLoader(context);
		}
		
		return imageLoader;
	}
	public void displayImage(String url,View view,boolean isLoadOnlyFromCache,Integer position,String path,OnImageLoadListener listener){
		// The view is stamped before the url is checked, so even an empty url causes any earlier
		// pending result for this view to be dropped.
		String timetemp = String.valueOf(stamp.incrementAndGet());
		view.setTag(R.id.listview_item_tag_temp, timetemp);
		if(url == null||url.length() == 0){
			return;
		}
		
		Bitmap bitmap = memoryCache.get(url);
		// On a memory hit the image is set and the listener called at once on the caller's thread,
		// so the listener must not be null here.
		if(bitmap != null){
			setImage(view, bitmap);
			listener.onImageLoad(view, position, path, bitmap);
		}else{
			// With isLoadOnlyFromCache set, a miss does nothing and the listener is not called.
			if(!isLoadOnlyFromCache){
				// Misses are decoded with a default target size of 100 pixels per side.
				queuePhoto(timetemp,url, view, position, path,100,listener);
			}
		}
	}
	/**
	 * Like the first overload, but beforePutCache transforms freshly loaded bitmaps before they
	 * are cached and delivered, while a memory hit returns the bitmap as it was stored.
	 */
	public void displayImage(String url,View view,boolean isLoadOnlyFromCache,Integer position,String path,OnImageLoadListener listener,OnBeforePutCache beforePutCache){
		String timetemp = String.valueOf(stamp.incrementAndGet());
		view.setTag(R.id.listview_item_tag_temp, timetemp);
		if(url == null||url.length() == 0){
			return;
		}
		
		Bitmap bitmap = memoryCache.get(url);
		if(bitmap != null){
			setImage(view, bitmap);
			listener.onImageLoad(view, position, path, bitmap);
		}else{
			if(!isLoadOnlyFromCache){
				queuePhoto(timetemp,url, view, position, path,100,listener,beforePutCache);
			}
		}
	}
	/**
	 * Like the first overload with a caller-chosen maxSize for decodeFile.
	 */
	public void displayImage(String url,View view,boolean isLoadOnlyFromCache,Integer position,String path,int maxSize,OnImageLoadListener listener){
		String timetemp = String.valueOf(stamp.incrementAndGet());
		view.setTag(R.id.listview_item_tag_temp, timetemp);
		if(url == null||url.length() == 0){
			return;
		}
		
		Bitmap bitmap = memoryCache.get(url);
		if(bitmap != null){
			setImage(view, bitmap);
			listener.onImageLoad(view, position, path, bitmap);
		}else{
			if(!isLoadOnlyFromCache){
				queuePhoto(timetemp,url, view, position, path,maxSize,listener);
			}
		}
	}
	
	
	/**
	 * Puts the bitmap into an ImageView as its image and into any other view as its background
	 * drawable.
	 */
	private void setImage(View view, Bitmap bitmap) {
		BitmapDrawable bd = null;
		if(bitmap == null && defaultImage != null){
			bitmap = defaultImage;
		}else if(bitmap == null && defaultImage == null){
			return ;
		}
		
		if (view instanceof ImageView) {
			if(view != null && ((ImageView) view).getDrawable() instanceof BitmapDrawable){
				BitmapDrawable obd = (BitmapDrawable) ((ImageView) view).getDrawable();
				Bitmap bmp = obd.getBitmap();
			}
		}else{
			if(view.getBackground() instanceof BitmapDrawable){
				BitmapDrawable obd = (BitmapDrawable) view.getBackground();
				Bitmap bmp = obd.getBitmap();
			}
		}
		
		if(view instanceof ImageView){
			((ImageView) view).setImageBitmap(bitmap);
		}else{
			bd = new BitmapDrawable(mContext.getResources(), bitmap);
			view.setBackgroundDrawable(bd);
			
		}

	}
	/**
	 * Wraps the request with its stamp and submits it, returning without waiting for the load.
	 */
	private void queuePhoto(String timetemp,String url, View view,Integer position,String path,int maxSize,OnImageLoadListener listener) {
		PhotoToLoad p = new PhotoToLoad(url, view,timetemp);
		PhotosLoader4Listener photosloader = new PhotosLoader4Listener(p,position,path,maxSize,listener);
		executorService.submit(photosloader);
	}
	private void queuePhoto(String timetemp,String url, View view,Integer position,String path,int maxSize,OnImageLoadListener listener,OnBeforePutCache beforePutCache) {
		PhotoToLoad p = new PhotoToLoad(url, view,timetemp);
		PhotosLoader4Listener photosloader = new PhotosLoader4Listener(p,position,path,maxSize,listener);
		photosloader.setBeforePutCache(beforePutCache);
		executorService.submit(photosloader);
	}
	/**
	 * A file longer than one byte at path is decoded directly, otherwise the url is downloaded
	 * into that file first. Returns null when the download reports failure, leaves one byte or
	 * less, or decoding fails, and exceptions from the download are logged, not thrown.
	 */
	private Bitmap getBitmap(String url,String path,int maxSize) {
		Bitmap bitmap = null;
		ZincHttpSyncClient zincHttpSyncClient = new ZincHttpSyncClient();
		File file = new File(path);
		if(file != null&&file.exists()&&file.length()>1){
			//更新文件最后修改时间
			long  newModifiedTime = System.currentTimeMillis();  
			file.setLastModified(newModifiedTime);
			
			bitmap = decodeFile(file, maxSize);
		}else{
			try {
				boolean flag = zincHttpSyncClient.downloadFile(url, file.getAbsolutePath());
				if(flag&&file.length()>1){
					bitmap = decodeFile(file,maxSize);
				}
			} catch (Exception e) {
				Log.e("","getBitmap catch Exception...\nmessage = "+e.getMessage());
			}
		}
		return bitmap;
	}
	/**
	 * Decodes in two passes: the first reads only width and height, the second decodes with
	 * inSampleSize set to the power of two found between them. For a 1000x800 image and
	 * maxImageSize 100 the loop halves to 500x400, 250x200 and 125x100, stops because 62 would
	 * fall below 100, and decodes with scale 8 to about 125x100.
	 */
	public Bitmap decodeFile(File f,int maxImageSize) {
		Bitmap bitmap = null;
        try {   
            //解码图像大小  
            BitmapFactory.Options o = new BitmapFactory.Options();  
            o.inJustDecodeBounds = true;  
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in,null,o);  
            in.close();
            //找到正确的刻度值，它应该是2的幂。  
            final int REQUIRED_SIZE = maxImageSize;  
            int width_tmp = o.outWidth;  
            int height_tmp = o.outHeight;  
            int scale = 1;   

            while(true){  
                // Stops before either side would drop below the target, so an image at least
                // maxImageSize on both sides keeps both at or above it, and a smaller image gets
                // scale 1.
                if(width_tmp>>1<REQUIRED_SIZE || height_tmp>>1<REQUIRED_SIZE){
                    break;  
                }
                width_tmp>>=1;  
                height_tmp>>=1;  
                scale<<=1;  
            }   

            //按inSampleSize解码  
            BitmapFactory.Options o2 = new BitmapFactory.Options();  
            o2.inSampleSize=scale;
            in = new FileInputStream(f);
            bitmap =  BitmapFactory.decodeStream(in, null, o2);
            in.close();
        } catch (IOException e) {}
        return bitmap;
    }
	/**
	 * 
	 * 检测视图是否被重用; 
	 */
	boolean ViewReused(PhotoToLoad photoToLoad) {
		// True when the view carries no stamp or a different one, meaning a later request has
		// taken the view and this result must be dropped.
		Object tag = photoToLoad.view.getTag(R.id.listview_item_tag_temp);
		if(tag == null || !tag.toString().equals(photoToLoad.timetemp)){
			return true; 
		}
		
		return false;
	}
	/**
	 * Same check for tasks that keep the view and stamp as separate fields.
	 */
	boolean ViewReused(View view,String timetemp) {
		Object tag = view.getTag(R.id.listview_item_tag_temp);
		if(tag == null || !tag.toString().equals(timetemp)){
			return true; 
		}
		
		return false;
	}
	/**
	 * Decodes on the calling thread without stamping the view or touching the memory cache, and a
	 * missing or undecodable file leaves the view as it was.
	 */
	public void displayLocalImage(String localpath, ImageView img, int maxSize) {
		Bitmap bitmap = null;
		File file = new File(localpath);
		if(file !=null && file.exists()){
			bitmap = decodeFile(file, maxSize);
		}
		if(bitmap != null){
			setImage(img, bitmap);
		}
	}
	
	
	//PhotosLoader线程任务接口实现类；负责加载图片并放入缓存；
	class PhotosLoader4Listener implements Runnable{
		PhotoToLoad photoToLoad;
		Integer position;
		String path;
		/**
		 * Replaced by the constructor's maxSize on every construction.
		 */
		int maxSize = 100;
		OnImageLoadListener listener;
		/**
		 * Set only through setBeforePutCache after construction, and null means bitmaps are cached
		 * unchanged.
		 */
		OnBeforePutCache beforePutCache;
		
		PhotosLoader4Listener(PhotoToLoad photoToLoad,Integer position,String path,int maxSize,OnImageLoadListener listener){
			this.photoToLoad = photoToLoad;
			this.position = position;
			this.path = path;
			this.listener = listener;
			this.maxSize = maxSize;
		}
		public void setBeforePutCache(OnBeforePutCache beforePutCache) {
			this.beforePutCache = beforePutCache;
		}
		
		@Override
		public void run() {
			// Taken so the check of isLoadingMap and the claim in the other branch happen as one
			// step.
			mLock.lock();
			// Another task is fetching this path, so this one waits instead of downloading the
			// same file in parallel.
			if(isLoadingMap.containsKey(path)){
				mLock.unlock();
				
				//等待同一路径的其他加载完成
				while(true){
					if(!isLoadingMap.containsKey(path)){
						break;
					}
				}
				
				// If the other task succeeded the file is now on disk, so getBitmap decodes it
				// rather than downloading again. This branch never adds the path, so it holds up
				// no other task.
				Bitmap bmp = getBitmap(photoToLoad.url,path,maxSize);
				if(bmp != null){
					if(beforePutCache != null){
						bmp = beforePutCache.OnBeforePutCache(bmp);
					}
					// The bitmap is cached even if the view has moved on, so a later request for
					// the url hits memory.
					memoryCache.put(photoToLoad.url, bmp);
				}
				
				if(ViewReused(photoToLoad)){
					return;
				}
				BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad,listener,position,path);
				// The view's context must be an Activity, or the cast throws.
				Activity a = (Activity) photoToLoad.view.getContext();
				a.runOnUiThread(bd);
				
			}else{
				// Checked before claiming the path, so a stale request does no download, and the
				// lock is released on this return too.
				if(ViewReused(photoToLoad)){
					mLock.unlock();
					return;
				}
				
				// Marks the path as in progress, before the lock is released, so concurrent tasks
				// for it wait. It is removed after the cache put below, or when the load throws.
				isLoadingMap.put(path, true);
				mLock.unlock();
				Bitmap bmp = null;
				try {
					bmp = getBitmap(photoToLoad.url,path,maxSize);
					if(bmp != null){
						if(beforePutCache != null){
							bmp = beforePutCache.OnBeforePutCache(bmp);
						}
						memoryCache.put(photoToLoad.url, bmp);
					}
				} finally {
					isLoadingMap.remove(path);
				}
				
				if(ViewReused(photoToLoad)){
					return;
				}
				// bmp may be null after a failed load, and the listener then receives null rather
				// than an onError call.
				BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad,listener,position,path);
				Activity a = (Activity) photoToLoad.view.getContext();
				a.runOnUiThread(bd);
			}
		}
	}
	
	//BitmapDisplayer线程任务接口实现类 在UI线程把加载结果回调给监听器；  
	class BitmapDisplayer implements Runnable{
		Bitmap bitmap;
		PhotoToLoad photoToLoad;
		OnImageLoadListener listener;
		Integer position;
		String path;
		/**
		 * Leaves listener null, so run does nothing beyond the stamp check.
		 */
		public BitmapDisplayer(Bitmap  bitmap,PhotoToLoad photoToLoad) {
			this.bitmap  = bitmap;
			this.photoToLoad = photoToLoad;
		}
		public BitmapDisplayer(Bitmap  bitmap,PhotoToLoad photoToLoad,OnImageLoadListener listener,Integer position,String path) {
			this.bitmap  = bitmap;
			this.photoToLoad = photoToLoad;
			this.path = path;
			this.listener = listener;
			this.position = position;
		}
		
		@Override
		public void run() {
			// Checked again on the UI thread because a new request may have stamped the view
			// between posting and running.
			if(ViewReused(photoToLoad)){
				return;
			}
			
			if(listener != null){
				listener.onImageLoad(photoToLoad.view,position,path,bitmap);
			}
		}
	}
	public static interface OnBeforePutCache{
		/**
		 * Returns the bitmap that is cached and passed to the listener in place of the loaded one.
		 */
		public Bitmap OnBeforePutCache(Bitmap bmp);
	}
	public static interface OnImageLoadListener{
		void onError(Integer position);
		void onImageLoad(View view,Integer position,String path,Bitmap bmp);
	}
	
	private class PhotoToLoad {
		public String url;
		public View view;
		public String timetemp;
		/**
		 * Holds the url, the target view and the stamp the view was given for this request.
		 */
		public PhotoToLoad(String u, View v,String t) {
			this.url = u;
			this.view = v;
			this.timetemp = t;
		}
	}
	/**
	 * Uses the same stamp counter and tag key as the image calls, so an audio request on a view
	 * also drops any pending image result for it, and the reverse.
	 */
	public void downloadAudioFile(String url,View v,String filepath,String filename,Integer position,boolean replay,OnAudioLoadListener listener){
		String timetemp = String.valueOf(stamp.incrementAndGet());
		v.setTag(R.id.listview_item_tag_temp, timetemp);
		AudioLoader4Listener audioloader = new AudioLoader4Listener(timetemp,url,v,filepath,filename,position,replay,listener);
		executorService.submit(audioloader);
	}
	
	public interface OnAudioLoadListener{
		void onError(View v,Integer position);
		void onAudioLoad(View v,String path,Integer position,boolean replay);
	}
	
	class AudioLoader4Listener implements Runnable{
		String url,filepath,filename,timetemp;
		Integer position;
		boolean replay;
		OnAudioLoadListener listener;
		View v;
		
		public AudioLoader4Listener(String timetemp,String url,View v,String filepath,String filename,Integer position,boolean replay,OnAudioLoadListener listener) {
			this.url = url;
			this.filepath = filepath;
			this.filename = filename;
			this.v = v;
			this.position = position;
			this.replay = replay;
			this.listener = listener;
			this.timetemp = timetemp;
		}
		
		@Override
		public void run() {
			
			// Skips the download when the view was stamped again while the task waited in the
			// queue.
			if(ViewReused(v, timetemp))return;
			ZincHttpSyncClient zincHttpSyncClient = new ZincHttpSyncClient();
			// filepath and filename are joined without a separator, so filepath must end with one.
			File file = new File(filepath+filename);
			// An existing file of at least one byte is reused without downloading.
			if(file != null&&file.exists()&&file.length()>=1){
				//更新文件最后修改时间
				long  newModifiedTime = System.currentTimeMillis();  
				file.setLastModified(newModifiedTime);
			}else{
				if(!zincHttpSyncClient.downloadFile(url, filepath+filename)){
					// Called on the worker thread, not the UI thread, and without a null check, so
					// listener must be set.
					listener.onError(v,position);
					return;
				}
			}
			
			// Checked again because the view may have been stamped during the download.
			if(ViewReused(v, timetemp)){
				return;
			}
			
			Activity a = (Activity) v.getContext();
			a.runOnUiThread(new AudioDisplayer(timetemp, v, filepath+filename, url, position, replay, listener));
		}
	}
	
	class AudioDisplayer implements Runnable{
		String path;
		Integer position;
		boolean flag;
		View v;
		String url;
		OnAudioLoadListener listener;
		String timetemp;
		
		public AudioDisplayer(String timetemp,View v,String path,String url,Integer position,boolean flag,OnAudioLoadListener listener) {
			this.v = v;
			this.path = path;
			this.position = position;
			this.flag = flag;
			this.url = url;
			this.listener = listener;
			this.timetemp = timetemp;
		}
		
		@Override
		public void run() {
			// Rechecked on the UI thread for the same reason as in BitmapDisplayer.
			if(ViewReused(v, this.timetemp)){
				return;
			}
			
			if(listener != null){
				// flag carries the replay argument through unchanged.
				listener.onAudioLoad(v, path, position, flag);
			}
		}
	}
}
