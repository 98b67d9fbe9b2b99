/*
 * Stand-in for the legacy engine's cache utility, over the platform's cache: a category is a
 * group of entries.
 */
package com.thortech.xl.cache;

import oracle.iam.platform.utils.cache.Cache;

public final class CacheUtil {

    private CacheUtil() {
    }

    public static void purgeCategory(String category) {
        Cache.getInstance().flushCategory(category);
    }

    /** Drops the entry of the key in the category. */
    public static void purgeCacheItem(String category, String key) {
        Cache.getInstance().flushEntry(category + ":" + key);
    }
}
