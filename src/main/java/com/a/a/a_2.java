package com.a.a;

import com.android.volley.AuthFailureError;

/** AuthFailureError under its short name. */
public class a_2 extends AuthFailureError {
}
