package com.a.a.a;

import android.content.Context;

import java.io.File;

public final class p {

	/** Default on-disk cache directory. */
	private static final String a = "volley";

	/**
	 * Creates a default instance of the worker pool and calls
	 * {@link com.a.a.o#a()} on it.
	 *
	 * @param context
	 *            A {@link Context} to use for creating the cache dir.
	 * @param stack
	 *            An {@link j} to use for the network, or null for
	 *            default.
	 * @return A started {@link com.a.a.o} instance.
	 */
	public static com.a.a.o a(Context context, j stack, int diskCacheSize) {
		// The cache lives in a "volley" subdirectory of the app's cache directory.
		File cacheDir = new File(context.getCacheDir(), a);

		// A null stack falls back to k.
		if (null == stack) {
			stack = new k();
		}

		c network = new c(stack);
		com.a.a.o queue;
		// A negative size selects h's constructor without a size; the overloads pass -1 for this.
		if (diskCacheSize < 0)
			queue = new com.a.a.o(new h(cacheDir), network);
		else
			queue = new com.a.a.o(new h(cacheDir, diskCacheSize), network);

		// The queue is started before it is returned, so callers can add requests at once.
		queue.a();

		return queue;
	}

	private static com.a.a.o a(Context context, int diskCacheSize) {
		return a(context, null, diskCacheSize);
	}

	private static com.a.a.o a(Context context, j stack) {
		return a(context, null, -1);
	}

	/**
	 * Creates a default instance of the worker pool and calls
	 * {@link com.a.a.o#a()} on it.
	 *
	 * @param context
	 *            A {@link Context} to use for creating the cache dir.
	 * @return A started {@link com.a.a.o} instance.
	 */
	public static com.a.a.o a(Context context) {
		return a(context, null, -1);
	}
}
