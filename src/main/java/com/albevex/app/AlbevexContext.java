/*
 * Android Application subclass that stores itself in a static field when the process creates it
 * and sets up the Universal Image Loader singleton once for the whole app. The public static
 * strings are process-wide state that any code may read or set.
 */
package com.albevex.app;

import android.app.Application;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class AlbevexContext extends Application {
	public static String sType = null;
	public static String sWeChatUser=null;
	public static String sLinkedInUser=null;

	public static final String NOTIFICATION_BUNDLE = "notification_bundle";

	private static AlbevexContext globalContext;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("Json", "AlbevexContext");
		globalContext = this;
		initImageLoader();
	}
	
	/**
	 * Returns the instance stored by onCreate; if none has been stored yet, it constructs a new
	 * one and keeps that instead.
	 */
	public static AlbevexContext getInstance() {
		if (globalContext == null) {
			globalContext = new AlbevexContext();
		}
		return globalContext;
	}

	private void initImageLoader() {
		// Images are scaled to the exact target size and cached both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true).build();

		// Uses five loader threads and keeps only one size of each image in the memory cache.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(5).denyCacheImageMultipleSizesInMemory().defaultDisplayImageOptions(options);

		ImageLoader.getInstance().init(config.build());

	}

}
