package com.a.a;

import com.android.volley.NetworkResponse;

import java.util.Map;

/** NetworkResponse with its body (a_4) and headers (a_5) under short names. */
public class k extends NetworkResponse {

    public final byte[] a_4;
    public final Map<String, String> a_5;

    public k(NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
        a_4 = data;
        a_5 = headers;
    }
}
