/*
 * Volley request that posts a string body supplied by the caller and parses the response bytes as
 * a JSONObject. Volley calls getBody when sending and parseNetworkResponse when bytes arrive. On
 * success it calls deliverResponse, which forwards to the listener given at construction. Parse
 * errors become error results, and the base Request class routes them to the error listener.
 * Headers and content type come from BaseJsonRequest.
 */
package com.telbevan.telbevan.net.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRequest extends BaseJsonRequest<JSONObject> {
    /**
     * Must be non-null, because notifyListener calls it directly.
     */
    private Response.Listener<JSONObject> listener;
    private String requestBody;

    @Override
    protected final void deliverResponse(JSONObject response) {
        notifyListener(response);
    }

    private JsonRequest(int method, String url, String requestBody,
                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    public JsonRequest(String url, String requestBody, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        // The public constructor always posts. Only the private constructor accepts another
        // method.
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        // Sends the caller's string unchanged in UTF-8, with no validation; null sends no body.
        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the response's Content-Type header. When the header names
            // none, Volley's default charset is used.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A cache entry derived from the response headers is attached to the result.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Encoding and parse failures are returned as an error result wrapping ParseError, not thrown.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            // For example, a plain-text body that isn't a JSON object fails here and reaches the
            // error listener instead of the listener.
            return Response.error(new ParseError(je));
        }
    }

    private void notifyListener(final JSONObject response) {
        listener.onResponse(response);
    }
}
