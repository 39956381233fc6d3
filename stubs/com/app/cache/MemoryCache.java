// Stand-in for the memory cache library: one static cache bounded by its total size.
package com.app.cache;

import android.util.LruCache;

public class MemoryCache {
	private static final LruCache<String, Object> cache = new LruCache<String, Object>(1000000);

	public static void setMaxSize(int maxSize) {
		cache.resize(maxSize);
	}

	public static void clear() {
		cache.evictAll();
	}
}
