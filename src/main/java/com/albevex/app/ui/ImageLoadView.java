/*
 * An ImageView that hands its image loading to the ImageLoader singleton, which must be
 * initialised before any setSrc call. init builds one options builder with memory and disc
 * caching, RGB_565 and exact scaling. The setSrc variants either build options from that builder
 * with chosen placeholder images, or use the loader's default options. The callback variants
 * attach a listener that forwards successful loads to an ImageLoadCallback.
 */
package com.albevex.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.albevex.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadView extends ImageView{

	/**
	 * One Builder is kept per view; each call sets placeholders on this same builder before build,
	 * so settings from one call remain until a later call overwrites them.
	 */
	private DisplayImageOptions.Builder defaultOptions;
	
	/**
	 * Assigned by the callback variants and never cleared; it is invoked only when
	 * imageLoaderListener is passed to the loader.
	 */
	private ImageLoadCallback imageLoadCb = null;
	
	private ImageLoadingListener imageLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			// Only a successful load reaches the callback; started, failed and cancelled loads do
			// nothing.
			if (imageLoadCb != null){
				imageLoadCb.finish();
			}
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			
		}
	};
	
	public ImageLoadView(Context context) {
		super(context);
		init();
	}
	
	public ImageLoadView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageLoadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// The three-argument constructor has already run init, so this second call just rebuilds
		// the builder.
		init();
	}
	
	
	public void init() {
		defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY);
	}

	public void setImgUrl(String url) {
		 // Uses the default avatar drawable as the stub, failure and empty-URI image.
		 setSrc(url,R.drawable.avatar_default);
	}
	
	public void setSrc(String url, int res) {
		 DisplayImageOptions displayImageOptions = defaultOptions
		.showStubImage(res)
		.showImageOnFail(res)
		.showImageForEmptyUri(res).build();
		ImageLoader.getInstance().displayImage(url, this, displayImageOptions);
	}
	
	public void setSrc(String url) {
		// No options are passed, so the loader's configured defaults apply rather than
		// defaultOptions.
		ImageLoader.getInstance().displayImage(url, this);
	}
	
	public void setSrc(String url, ImageLoadCallback cb) {
		imageLoadCb = cb;
		// The listener is passed without options, so the loader's defaults apply here as well.
		ImageLoader.getInstance().displayImage(url, this, imageLoaderListener);
	}
	
	public void setSrcNoDefault(String url){
		ImageLoader.getInstance().displayImage(url, this, defaultOptions
				.showStubImage(0)
				.showImageForEmptyUri(0)
				.showImageOnFail(0)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build());
	}
	public void setSrcNoDefault(String url, ImageLoadCallback cb){
		imageLoadCb = cb;
		ImageLoader.getInstance().displayImage(url, this, defaultOptions
                .showStubImage(0)
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build(), imageLoaderListener);
	}

	public interface ImageLoadCallback{
		void finish();
	}
	
	
	
}
