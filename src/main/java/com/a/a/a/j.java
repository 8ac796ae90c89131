package com.a.a.a;

import com.android.volley.toolbox.HttpStack;

/** HttpStack under its short name. */
public interface j extends HttpStack {
}
