package com.a.a.a;

import com.android.volley.toolbox.BasicNetwork;

/** BasicNetwork under its short name. */
public class c extends BasicNetwork {

    public c(j stack) {
        super(stack);
    }
}
