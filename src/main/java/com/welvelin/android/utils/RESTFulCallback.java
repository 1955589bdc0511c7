/*
 * Base OkGo callback that adds the user token header, parses responses with Gson and reports
 * results through two abstract hooks: onSuccess(T) with the parsed body, or onFail with a
 * BadModel. convertResponse handles completed responses by status code, while onError covers
 * failures OkGo reports. Each hook is posted to the UI thread through HttpUtils.runOnUiThread, so
 * subclasses may update views there.
 */
package com.welvelin.android.utils;

import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.UserInfo;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.HttpUtils;
import com.socks.library.KLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class RESTFulCallback<T> extends AbsCallback<T> {

    public abstract void onSuccess(T t);

    /**
     * Left empty; results reach subclasses only through onSuccess(T), which convertResponse calls.
     */
    @Override
    public void onSuccess(com.lzy.okgo.model.Response<T> response) {
        //可以不重写
    }

    public abstract void onFail(BadModel model);

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        //主要用于在所有请求之前添加公共的请求头或请求参数
        //例如登录授权的 token
        //使用的设备信息
        //可以随意添加,也可以什么都不传

        UserInfo userInfo = CommonUtils.getUserInfo();
        if (userInfo != null) {
            KLog.d(userInfo.token);
            request.headers("token", userInfo.token);
        }

    }


    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        KLog.e(response.code() + response.message());
        // Codes above 500, and -1, get a BadModel built from the status alone with no body read;
        // 500 itself and lower codes go to the parsing branch.
        if (response.code() > 500 || response.code() == -1) {
            final BadModel badModel = new BadModel();
            badModel.code = response.code();
            badModel.message = response.message();
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFail(badModel);
                }
            });

        } else {
            BadModel parsedModel;
            JsonReader jsonReader = new JsonReader(response.getRawResponse().body().charStream());
            try {
                parsedModel = Convert.fromJson(jsonReader, BadModel.class);
            } catch (Exception e) {
                KLog.e("onError -> parse json exception: ", e);
                // If the error body can't be parsed as BadModel, the subclass still gets onFail,
                // with code -1 and the exception message.
                parsedModel = new BadModel();
                parsedModel.code = -1;
                parsedModel.message = e.getMessage();
            } finally {
                response.getRawResponse().close();
            }
            final BadModel badModel = parsedModel;
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFail(badModel);
                }
            });
        }
    }

    /**
     * Subclasses must pass a concrete type argument directly, as in new RESTFulCallback<Foo>(){},
     * or the ParameterizedType cast throws.
     */
    @Override
    public T convertResponse(okhttp3.Response response) {
        //以下代码是通过泛型解析实际参数,泛型必须传
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        T data = null;
        // Only 200 counts as success; any other code that reaches here is parsed as BadModel and
        // sent to onFail, and null is returned to OkGo.
        if (response.code() == 200) {
            final T finalData;
            data = Convert.fromJson(new JsonReader(response.body().charStream()), type);
            finalData = data;
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSuccess(finalData);
                }
            });
        } else {
            KLog.d("=====================");
            final BadModel badModel = Convert.fromJson(new JsonReader(response.body().charStream()), BadModel.class);
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFail(badModel);
                }
            });
        }
        response.close();

        return data;
    }


}
