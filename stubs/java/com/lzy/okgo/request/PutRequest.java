/*
 * Stand-in for the OkGo HTTP library: the PUT request builder (all behaviour is in base.Request).
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class PutRequest<T> extends Request<T, PutRequest<T>> {

    public PutRequest(String url) {
        super("PUT", url);
    }
}
