package com.a.a;

/** Parse error. */
public class m extends w {

    public m(Throwable cause) {
        super(cause);
    }
}
