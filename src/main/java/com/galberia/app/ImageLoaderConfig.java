package com.galberia.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.f.a.b.a.h;
import com.f.a.b.e_2;
import com.galberia.auth.CacheFiles;

public class ImageLoaderConfig {

    static void initImageLoader(Context context) {

        configureImageLoader(context);
    }

    static void configureImageLoader(Context context) {

        int memClass;
        // Below level 8 a fixed memory class of 16 is assumed, giving 2.
        if (Build.VERSION.SDK_INT >= 8) {
            memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        }
        else {
            memClass = 16;
        }
        // Memory cache gets an eighth of the app's memory class (in MB)
        int memClazz = memClass / 8;

        int cache = 1024 * 1024 * memClazz;
        com.f.a.b.c_2 defaultOptions = new com.f.a.b.c_2.a_2().a(true).b(true).a();

        // Literal sizes: 5 * 1024 * 1024 = 5,242,880 and 50 * 1024 * 1024 = 52,428,800. The cache
        // directory comes from CacheFiles under the name "ImageCache".
        e_2 configuration = new e_2.a_2(context).a(4).a(defaultOptions)
            .a(new com.f.a.a.b.a.c_2(5 * 1024 * 1024)).b(cache).a()
            .a(new com.f.a.a.a.b.c_2())
            .a(h.LIFO).a(new com.f.a.a.a.a.c_2(CacheFiles.getCacheFile(context, "ImageCache"))).c(50 * 1024 * 1024).d(100).b();
        com.f.a.b.d_2.a().a(configuration);
    }


}
