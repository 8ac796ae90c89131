package com.a.a.a;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/** DiskBasedCache under its short name. */
public class h extends DiskBasedCache {

    public h(File rootDirectory) {
        super(rootDirectory);
    }

    public h(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }
}
