package com.a.a.a;

import com.android.volley.toolbox.HurlStack;

/** HurlStack (HttpURLConnection) under its short name. */
public class k extends HurlStack implements j {
}
