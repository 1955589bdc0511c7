/*
 * Stand-in for the OkGo HTTP library: the request builder shared by all HTTP methods, holding the
 * members the app calls. execute() calls onStart on the main thread, sends the request through
 * okhttp on its worker thread, runs convertResponse there and hands the result to onSuccess or
 * onError on the main thread.
 *
 * Where things go: GET puts params in the query string. POST, PUT and DELETE send upJson's JSON
 * when given, else the params as a form (multipart/form-data after isMultipart(true)), or in the
 * query string after isSpliceUrl(true).
 * Responses: a 404 or a status of 500 and above goes to onError with the raw response, its body
 * still readable; any other status (also other errors such as 400/401) goes through
 * convertResponse, which decides on the code itself; a network failure goes to onError with
 * code -1.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public abstract class Request<T, R extends Request> {

    private final String method;
    private final String url;
    private Object tag;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean isMultipart;
    private boolean isSpliceUrl;
    private String json;

    protected Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Only stored: nothing in the app cancels by tag. */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public R isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R isSpliceUrl(boolean isSpliceUrl) {
        this.isSpliceUrl = isSpliceUrl;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R upJson(JSONObject jsonObject) {
        this.json = jsonObject.toString();
        return (R) this;
    }

    public void execute(final AbsCallback<T> callback) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                OkGo.CLIENT.newCall(build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(callback, new Response<T>(null, null, e), false);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response raw) throws IOException {
                        if (raw.code() == 404 || raw.code() >= 500) {
                            // The body is read here, off the main thread, so onError can parse it.
                            ResponseBody body = raw.body();
                            MediaType type = body == null ? null : body.contentType();
                            byte[] bytes = body == null ? new byte[0] : body.bytes();
                            raw = raw.newBuilder().body(ResponseBody.create(type, bytes)).build();
                            deliver(callback, new Response<T>(null, raw,
                                    new IOException("HTTP " + raw.code() + " " + raw.message())), false);
                            return;
                        }
                        try {
                            T data = callback.convertResponse(raw);
                            deliver(callback, new Response<T>(data, raw, null), true);
                        } catch (Throwable t) {
                            deliver(callback, new Response<T>(null, raw, t), false);
                        }
                    }
                });
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response, final boolean success) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }

    private okhttp3.Request build() {
        boolean hasBody = !"GET".equals(method);
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (!hasBody || isSpliceUrl) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build()).tag(tag);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getValue() != null) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        RequestBody body = null;
        if (hasBody) {
            if (json != null) {
                body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
            } else if (isSpliceUrl || params.isEmpty()) {
                body = RequestBody.create(null, new byte[0]);
            } else if (isMultipart) {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multipart.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
                }
                body = multipart.build();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), String.valueOf(e.getValue()));
                }
                body = form.build();
            }
        }
        return builder.method(method, body).build();
    }
}
