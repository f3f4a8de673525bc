/*
 * Configures the image library's process-wide ImageLoader once and hands it out through a
 * singleton that keeps the Context from its first getInstance call. generate initialises the
 * loader on its first call: with disk caching when external storage is mounted, and with memory
 * caching only when it is not. Later calls return the same loader, so a change in storage state
 * after that has no effect.
 */
package com.renrevia.utility;

import android.content.Context;

import com.renrevia.brokenews.activity.R;
import com.renrevia.brokenews.service.BrokenewsService;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ImageLoaderGenerator {
	
	private static ImageLoaderGenerator _instance = null;
	private Context _context;
	private ImageLoader _imageLoader;

	private ImageLoaderGenerator(Context context) {
		_context = context;
	}
	
	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static ImageLoaderGenerator getInstance(Context context) {
		if (_instance == null) {
			_instance=new ImageLoaderGenerator(context);
		}
		
		return _instance;
	}
	
	public ImageLoader generate() {
		if (_imageLoader == null) {
			_imageLoader = ImageLoader.getInstance();
			
			boolean isSdcardValid = SdcardDetecter.isValid();
			_imageLoader.init(isSdcardValid ? _getConfig() : _getNoSdcardConfig());
		}
		
		return _imageLoader;
	}
	
	/**
	 * Five download threads, a disk cache capped at 100 files in the service's image cache
	 * directory, file names from URL hash codes, and 15 s connect and 30 s read timeouts; images
	 * show a loading stub until they arrive.
	 */
	private ImageLoaderConfiguration _getConfig() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_list_image_loading)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
		
		return new ImageLoaderConfiguration.Builder(_context)
			.threadPoolSize(5)
			.discCache(new FileCountLimitedDiscCache(_getBrokenewsService().getImageCacheDir(), 100))
			.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
			.imageDownloader(new BaseImageDownloader(_context, 15000, 30000))
			.defaultDisplayImageOptions(options)
			.build();
	}
	
	/**
	 * Same thread and downloader settings, but nothing is written to disk.
	 */
	private ImageLoaderConfiguration _getNoSdcardConfig() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_list_image_loading)
			.cacheInMemory()
			.build();
		
		return new ImageLoaderConfiguration.Builder(_context)
			.threadPoolSize(5)
			.imageDownloader(new BaseImageDownloader(_context, 15000, 30000))
			.defaultDisplayImageOptions(options)
			.build();
	}
	
	private BrokenewsService _getBrokenewsService() {
		return BrokenewsService.getInstance(_context);
	}

}
