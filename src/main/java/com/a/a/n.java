package com.a.a;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Request under the short names its callers use; Volley's Request does the work.
 */
public abstract class n<T> extends Request<T> {

    public n(int method, String url, final r.a listener) {
        super(method, url, error -> {
            if (listener != null) listener.a(error instanceof w ? (w) error : new w(error));
        });
    }

    public final void a(t retryPolicy) {
        setRetryPolicy(retryPolicy);
    }

    public final void a(Object tag) {
        setTag(tag);
    }

    public final String a_7() {
        return getUrl();
    }

    public final void a_9() {
        cancel();
    }

    public final boolean a_10() {
        return isCanceled();
    }

    public Map<String, String> a_11() throws a_2 {
        return Collections.emptyMap();
    }

    /** The request body as text; null sends none. */
    protected String d_3() throws a_2 {
        return null;
    }

    protected abstract r<T> a(k response);

    protected abstract void a_16(T response);

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        return a_11();
    }

    @Override
    public final String getBodyContentType() {
        try {
            String type = a_11().get("Content-Type");
            return type != null ? type : super.getBodyContentType();
        } catch (a_2 e) {
            return super.getBodyContentType();
        }
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        String body = d_3();
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        r<T> result = a(new k(response));
        return result.error != null ? Response.<T>error(result.error) : Response.success(result.result, result.cacheEntry);
    }

    @Override
    protected final void deliverResponse(T response) {
        a_16(response);
    }
}
