/*
 * Looks up bitmaps that are already decoded in Fresco's bitmap memory cache by a string key.
 * getBitmap first tries the key as a SimpleCacheKey holding a BitmapImage. It then treats the key
 * as a URI and looks up the entry that Fresco's default key factory gives a plain request for it,
 * accepting only a CloseableStaticBitmap. Neither path decodes or downloads anything; a miss, a
 * null key or an exception yields null. clear() empties Fresco's memory caches and the local map.
 */
package com.milavia.components.d;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.milavia.components.log.Logger;

import java.util.HashMap;

public class BitmapCache {

    private static HashMap<String, Bitmap> cache = new HashMap<>();

    public static Bitmap getBitmap(String key) {
        try {
            // 从内存获取
            Bitmap bmp = getFromMemory(key);
            if (bmp != null) {
                return bmp;
            }
            // Reached only when no BitmapImage is stored under the raw key.
            return getFromFresco(key);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private static Bitmap getFromFresco(String key) {
        if(key == null) {
            return null;
        }
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(key));
        // The key is built from a request with only the URI set, so it matches only an entry
        // cached for a request with default resize, rotation and decode options.
        CacheKey cacheKey =
                DefaultCacheKeyFactory.getInstance()
                        .getBitmapCacheKey(imageRequestBuilder.build(), null);
        MemoryCache<CacheKey, CloseableImage> bitmapMemoryCache =
                ImagePipelineFactory.getInstance().getBitmapMemoryCache();

        CloseableReference<CloseableImage> ref = bitmapMemoryCache.get(cacheKey);
        try {
            if (ref != null && ref.get() != null) {
                if (ref.get() instanceof CloseableStaticBitmap) {
                    CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) ref.get();
                    // Closing the reference below does not copy the bitmap; the caller receives
                    // the cached Bitmap object itself.
                    return closeableStaticBitmap.getUnderlyingBitmap();
                }
            } else {
                return null;
            }
            return null;
        } finally {
            // The lookup's reference is released, so the entry stays evictable.
            CloseableReference.closeSafely(ref);
        }
    }

    private static Bitmap getFromMemory(String key) {
        if(key == null) {
            return null;
        }
        // The raw string is the key, so only entries stored under an equal SimpleCacheKey match.
        CacheKey cacheKey = new SimpleCacheKey(key);
        MemoryCache<CacheKey, CloseableImage> bitmapMemoryCache =
                ImagePipelineFactory.getInstance().getBitmapMemoryCache();
        CloseableReference<CloseableImage> ref = bitmapMemoryCache.get(cacheKey);
        try {
            if (ref != null && ref.get() != null) {
                if (ref.get() instanceof BitmapImage) {
                    BitmapImage closeableStaticBitmap = (BitmapImage) ref.get();
                    if (closeableStaticBitmap == null) {
                        return null;
                    }
                    return closeableStaticBitmap.getBitmap();
                }
            } else {
                return null;
            }
            return null;
        } finally {
            CloseableReference.closeSafely(ref);
        }
    }

    public static void clear() {
        // This clears every Fresco memory cache, not only the entries looked up here.
        Fresco.getImagePipeline().clearMemoryCaches();
        if (cache != null) {
            cache.clear();
        }
    }

}
