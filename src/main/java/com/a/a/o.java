package com.a.a;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

/** RequestQueue under its short names: a() starts it, a(n) adds a request, a(tag) cancels by tag. */
public class o extends RequestQueue {

    public o(Cache cache, Network network) {
        super(cache, network);
    }

    public final void a() {
        start();
    }

    public final void a(n<?> request) {
        add(request);
    }

    public final void a(Object tag) {
        cancelAll(tag);
    }
}
