/*
 * Base OkGo callback that adds the logged-in user's token header to each request and converts the
 * response body with Gson into the subclass's type argument. Non-200 bodies go to EventBus as a
 * BadModel instead.
 */
package com.welvelin.android.utils;

import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.UserInfo;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public abstract class JsonCallback<T> extends AbsCallback<T> {


    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);

        //主要用于在所有请求之前添加公共的请求头或请求参数
        //例如登录授权的 token
        //使用的设备信息
        //可以随意添加,也可以什么都不传

        UserInfo userInfo = CommonUtils.getUserInfo();
        if (userInfo != null) {
            // When CommonUtils.getUserInfo returns null the header is skipped, so the request goes
            // out without a token.
            request.headers("token", userInfo.token);
        }

    }


    /**
     * Subclasses must give a concrete type argument directly on JsonCallback, as in new
     * JsonCallback<Foo>(){}; otherwise the cast to ParameterizedType fails and this method throws.
     */
    @Override
    public T convertResponse(Response response) throws Throwable {

        //以下代码是通过泛型解析实际参数,泛型必须传
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        JsonReader jsonReader = new JsonReader(response.body().charStream());
        T data = null;
        // Any code other than 200 is parsed as BadModel and posted on EventBus, and the caller
        // gets null. The response is closed also when parsing throws.
        try {
            if (response.code() != 200) {
                KLog.d("================== " + response.code());
                BadModel badModel = Convert.fromJson(jsonReader, BadModel.class);
                // Reached for every code other than 200, including other 2xx codes such as 201 or
                // 204.
                EventBus.getDefault().post(new BaseEvent(20480, 0, badModel));
            } else {
                data = Convert.fromJson(jsonReader, type);
            }
        } finally {
            response.close();
        }

        return data;
    }
}
