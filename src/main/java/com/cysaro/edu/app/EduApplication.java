package com.cysaro.edu.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.cysaro.R;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.util.SharePreferenceUtil;
import com.cysaro.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 应用程序：服务器地址、缓存标记、屏幕尺寸，以及所有打开的界面
 */
public class EduApplication extends Application {

	/**
	 * REST服务根地址，来自设置"server"，未设置时取res/raw/realm_properties的默认值
	 */
	public static String baseUrl;
	/**
	 * 邀请码校验服务地址，来自设置"sso"，未设置时取realm_properties的默认值
	 */
	public static String ssoUrl;
	/**
	 * 进程内"已获取过"的标记
	 */
	public static Map<String, String> appCacheConfig = new HashMap<String, String>();
	public static int screenWidth;
	public static int screenHeight;

	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		loadSettings();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * 读取服务器设置
	 */
	public void loadSettings() {
		Properties realm = new Properties();
		try {
			InputStream in = getResources().openRawResource(R.raw.realm_properties);
			realm.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String server = ConstantsDAO.getServerpath(this);
		baseUrl = StringUtil.isBlank(server) ? realm.getProperty("server") : server;
		String sso = new SharePreferenceUtil(this).loadStringSharedPreference("sso");
		ssoUrl = StringUtil.isBlank(sso) ? realm.getProperty("sso") : sso;
	}

	/**
	 * 关闭所有界面
	 */
	public void closAllActivity() {
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
	}
}
