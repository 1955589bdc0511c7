/*
 * Stand-in for the OkGo HTTP library: the callback of a request. onStart, onSuccess and onError
 * run on the main thread; convertResponse runs on the worker thread that received the response.
 */
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    /** Called before the request is built, so headers and params may still be added. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    /** Turns the raw response into T; a throw here ends in onError. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        if (response.getException() != null) {
            Log.w("OkGo", "request failed: " + response.code(), response.getException());
        }
    }
}
