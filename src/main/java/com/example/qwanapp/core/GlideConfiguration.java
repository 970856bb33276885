/*
 * Glide options: prefer ARGB_8888 decoding and keep the disk cache in qwan/cache on external
 * storage. registerComponents adds nothing.
 */
package com.example.qwanapp.core;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        String downloadDirectoryPath = Environment.getExternalStorageDirectory() + "/qwan/cache";
        // 100,000,000 bytes is a decimal count, about 95.4 MiB.
        int cacheSize100MegaBytes = 100000000;
        builder.setDiskCache(new DiskLruCacheFactory(downloadDirectoryPath, cacheSize100MegaBytes));
    }

    @Override public void registerComponents(Context context, Glide glide) {
        // nothing to do here
    }
}
