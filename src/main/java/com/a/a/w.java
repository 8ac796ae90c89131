package com.a.a;

import com.android.volley.VolleyError;

/** VolleyError under its short name. */
public class w extends VolleyError {

    public w(Throwable cause) {
        super(cause);
    }
}
