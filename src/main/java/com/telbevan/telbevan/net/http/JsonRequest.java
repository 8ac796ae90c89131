package com.telbevan.telbevan.net.http;

import com.a.a.a.i;
import com.a.a.a_2;
import com.a.a.k;
import com.a.a.m;
import com.a.a.r;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body is sent exactly as the given string, and the response bytes are parsed into a
 * JSONObject.
 */
public final class JsonRequest extends BaseJsonRequest {
    private r.b<JSONObject> listener;
    private String requestBody;

    @Override
    protected final void a_16(Object response) {
        notifyListener(((JSONObject) response));
    }

    private JsonRequest(int method, String url, String requestBody,
                        r.b<JSONObject> listener, r.a errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    public JsonRequest(String url, String requestBody, r.b<JSONObject> listener,
                       r.a errorListener) {
        // The public constructor always passes method 1. Only the private constructor accepts
        // another method.
        super(1, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected final String d_3() throws a_2 {
        // Returns the caller's string unchanged, with no validation or re-encoding.
        return requestBody;
    }

    @Override
    protected final r<JSONObject> a(k response) {
        try {
            // A body that is valid JSON but not an object, such as an array, still fails here with
            // JSONException.
            String jsonString = new String(response.a_4, i.a(response.a_5));
            return r.a(new JSONObject(jsonString), i.a(response));
        } catch (UnsupportedEncodingException e) {
            // Encoding and parse failures are returned as an error result wrapping m, not thrown.
            return r.a(new m(e));
        } catch (JSONException je) {
            return r.a(new m(je));
        }
    }

    private void notifyListener(final JSONObject response) {
        listener.a(response);
    }
}
