/*
 * Sets up shared image loading once per process, before any screen runs, and stores the app's
 * display name and package name in static fields for other classes to read. Thumbnail grids call
 * ImageLoader.getInstance() later and rely on this setup having run first.
 */
package com.dranoza.charmingnaturebackgrounds;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class MyApplication extends Application {
	
	/**
	 * Both fields keep their initial values until onCreate assigns them below.
	 */
	public static String appName = ""; 
	public static String appPackage = ""; 
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	   String myAppName = getResources().getString(R.string.app_name);
	   StorageUtils.getOwnCacheDirectory(getApplicationContext(), myAppName);

	   // Create global configuration and initialize ImageLoader with this configuration
	   ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		         .threadPriority(Thread.NORM_PRIORITY - 1)
		         .memoryCache(new WeakMemoryCache())		         
		         .memoryCacheSize(20 * 1024 * 1024).threadPoolSize(20)
		         .denyCacheImageMultipleSizesInMemory()
		         .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		         .diskCacheSize(50 * 1024 * 1024)
		         .tasksProcessingOrder(QueueProcessingType.LIFO)
		         .build();
	   
	   // Must run before any displayImage call. The cache limits work out to 20 × 1024 × 1024 =
	   // 20,971,520 bytes in memory and 52,428,800 bytes on disk. Up to 20 threads run at priority
	   // NORM_PRIORITY - 1, and LIFO order starts the most recently requested image first.
	   ImageLoader.getInstance().init(config);	

	   appName = getResources().getString(R.string.app_name);
	   appPackage = getPackageName();
	}
}
