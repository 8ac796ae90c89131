package com.a.a;

import com.android.volley.Cache;

/**
 * Result of parsing a response: a value with its cache entry, or an error. n hands it to Volley.
 */
public final class r<T> {

    /** Error listener. */
    public interface a {
        void a(w error);
    }

    /** Success listener. */
    public interface b<T> {
        void a(T response);
    }

    final T result;
    final Cache.Entry cacheEntry;
    final w error;

    private r(T result, Cache.Entry cacheEntry, w error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> r<T> a(T result, Cache.Entry cacheEntry) {
        return new r<T>(result, cacheEntry, null);
    }

    public static <T> r<T> a(w error) {
        return new r<T>(null, null, error);
    }
}
