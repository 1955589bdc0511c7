/*
 * Stand-in for the OkGo HTTP library: the GET request builder (all behaviour is in base.Request).
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super("GET", url);
    }
}
