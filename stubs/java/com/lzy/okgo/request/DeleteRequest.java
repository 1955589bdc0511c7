/*
 * Stand-in for the OkGo HTTP library: the DELETE request builder (all behaviour is in base.Request).
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class DeleteRequest<T> extends Request<T, DeleteRequest<T>> {

    public DeleteRequest(String url) {
        super("DELETE", url);
    }
}
