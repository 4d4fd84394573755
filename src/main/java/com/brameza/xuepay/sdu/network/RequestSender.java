/*
 * Sends requests through the shared Volley queue and delivers the parsed JSON object to a
 * ResponseListener. Every public method builds a JsonRequest. A null file makes a plain form
 * request, and a non-null file makes a multipart body written by hand in getBody. For GET,
 * sendRequest first moves the parameters into the query string. Parse failures, network failures
 * and errors thrown in getBody all reach the listener's onError; successes reach onResponse.
 */
package com.brameza.xuepay.sdu.network;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brameza.xuepay.sdu.application.XuePayApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Requests through the app's Volley queue whose answer is a JSON object: form parameters (in the
 * query for GET, in the body otherwise), or a multipart upload of one file with parameters.
 * method is a {@link Request.Method}, e.g. 1 for POST.
 */
public class RequestSender {

    public static void sendRequest(int method, String url, Map<String, String> params, ResponseListener listener) {
        if (method == Request.Method.GET && params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            url = builder.build().toString();
            // Cleared so getParams returns null and getBody sends no body for this GET.
            params = null;
        }
        // fileParam and file are null, which selects the plain form path in getBodyContentType and
        // getBody.
        add(new JsonRequest(method, url, params, null, null, listener));
    }

    /** Uploads the file as the part named paramName. */
    public static void upload(String paramName, int method, String url, ResponseListener listener, File file) {
        // Parameters are null, so the body holds only the file part and the closing boundary.
        add(new JsonRequest(method, url, null, paramName, file, listener));
    }

    /** Uploads the file as the part "file" beside the parameters. */
    public static void uploadWithParams(int method, String url, Map<String, String> params,
                                        ResponseListener listener, File file) {
        add(new JsonRequest(method, url, params, "file", file, listener));
    }

    private static void add(Request<?> request) {
        VolleyHelper.getRequestQueue(XuePayApplication.getInstance()).add(request);
    }

    private static class JsonRequest extends Request<JSONObject> {
        private static final String BOUNDARY = "----xuepay-upload";

        private final Map<String, String> params;
        private final String fileParam;
        private final File file;
        private final ResponseListener listener;

        JsonRequest(int method, String url, Map<String, String> params, String fileParam, File file,
                    final ResponseListener listener) {
            // Every Volley failure, including ParseError from parseNetworkResponse, is forwarded
            // to the listener's onError.
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onError(error);
                }
            });
            this.params = params;
            this.fileParam = fileParam;
            this.file = file;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        public String getBodyContentType() {
            // Without a file, Volley's default form content type applies; with one, the boundary
            // must match the one written in getBody.
            return file == null ? super.getBodyContentType() : "multipart/form-data; boundary=" + BOUNDARY;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (file == null) {
                // Returning null when there are no params means no form body; otherwise Volley
                // encodes getParams as a form.
                return params == null ? null : super.getBody();
            }
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Each parameter becomes its own text part ahead of the file part, in the
                        // map's iteration order.
                        body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                                + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                }
                // The file part is always labeled application/octet-stream, whatever the file
                // holds.
                body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileParam
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                // The whole file is copied into memory before sending, so body size grows with
                // file size.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of file, which ends the loop; it never returns 0 with
                    // a non-empty buffer.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    // Closed in finally so the stream is released even when a write or read
                    // throws.
                    in.close();
                }
                // The closing boundary needs the trailing "--" to end the multipart body.
                body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                return body.toByteArray();
            } catch (IOException e) {
                // Volley's dispatcher hands this to the error listener.
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Volley's default: ISO-8859-1 where the server names no charset (the ID screens decode that again)
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // The answer must be a JSON object: an array or plain text throws JSONException
                // and becomes a ParseError.
                return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Volley delivers this on the main thread, so listeners may touch views.
            listener.onResponse(response);
        }
    }
}
