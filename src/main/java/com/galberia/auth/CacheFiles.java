/*
 * Builds a File for a named entry in a cache directory. The internal cache is used only when
 * external storage is both unmounted and removable; otherwise the external cache is used.
 */
package com.galberia.auth;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheFiles {

    public static File getCacheFile(final Context ctx, final String filename) {
        // 检测下外部存储是否挂载, 或者不可删除
        final String cachePath = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                Environment.isExternalStorageRemovable() ? ctx.getCacheDir().getPath() : getExternalCache(ctx).getPath();

        // For example, "a.json" becomes the chosen cache path, a separator, then "a.json".
        return new File(cachePath + File.separator + filename);
    }
    /**
     * 获得外部存储缓存路径
     */
    private static File getExternalCache(final Context ctx) {
        // Android's Context returns null here when shared storage is unavailable.
        return ctx.getExternalCacheDir();
    }
	
}
