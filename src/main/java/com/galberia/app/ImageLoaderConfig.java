/*
 * Configures the Universal Image Loader singleton once, from the application's onCreate. The
 * memory cache is sized from the device's per-app memory class, the disk cache is an LRU store in
 * an "ImageCache" directory capped at 50 MB and 100 files, and four threads load requests
 * newest-first.
 */
package com.galberia.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galberia.auth.CacheFiles;

public class ImageLoaderConfig {

    static void initImageLoader(Context context) {

        configureImageLoader(context);
    }

    static void configureImageLoader(Context context) {

        int memClass;
        // API level 8 and above reports the real memory class; below that a fixed 16 MB is
        // assumed.
        if (Build.VERSION.SDK_INT >= 8) {
            memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        }
        else {
            memClass = 16;
        }
        // Memory cache gets an eighth of the app's memory class (in MB)
        int memClazz = memClass / 8;

        // For a memory class of 128, memClazz is 16 and cache is 16,777,216 bytes; a memory class
        // below 8 gives 0.
        int cache = 1024 * 1024 * memClazz;
        com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        com.nostra13.universalimageloader.cache.disc.DiskCache diskCache;
        try {
            diskCache = new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(CacheFiles.getCacheFile(context, "ImageCache"), null,
                new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (java.io.IOException e) {
            // If the cache directory cannot be opened, the builder receives a null disk cache.
            diskCache = null;
        }
        // denyCacheImageMultipleSizesInMemory keeps only one decoded size per image in memory, and
        // LIFO order loads the most recently requested images first.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).threadPoolSize(4).defaultDisplayImageOptions(defaultOptions)
            .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache(5 * 1024 * 1024)).memoryCacheSize(cache).denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(diskCache).diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration);
    }


}
