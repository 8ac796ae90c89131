package com.a.a;

import com.android.volley.DefaultRetryPolicy;

/** DefaultRetryPolicy under its short name. */
public class t extends DefaultRetryPolicy {

    public t(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxRetries, backoffMultiplier);
    }
}
