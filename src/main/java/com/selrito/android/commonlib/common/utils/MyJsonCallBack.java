/*
 * Turns an OkGo response body into T with Gson. T is found at runtime from the type argument of
 * the subclass's generic superclass.
 */
package com.selrito.android.commonlib.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class MyJsonCallBack<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(Response response) {
        T data = null;
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) {
                // This works only when the concrete class directly extends MyJsonCallBack with a
                // concrete type, as in new MyJsonCallBack<User>() {}. Otherwise the cast or the
                // index lookup fails.
                Type type = ((ParameterizedType) this.getClass().getGenericSuperclass())
                        .getActualTypeArguments()[0];
                data = new Gson().fromJson(body.charStream(), type);
                response.close();
            }
        }

        // A null response, a null body and a body that Gson parses to null all end in this
        // JsonParseException.
        if (data == null) throw new JsonParseException("data parse error");

        return data;
    }
}
