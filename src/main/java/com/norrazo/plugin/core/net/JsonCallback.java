/*
 * Receives one server answer, always on the main thread. The server answers
 * {"code":1,"msg":"…","data":…}: code 1 hands data to onResponse, parsed to the callback's type
 * argument (a String callback gets data as text); any other code, or a failed request, goes to
 * onError with the message.
 */
package com.norrazo.plugin.core.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonCallback<T> {

    public abstract void onError(Exception e);

    public abstract void onResponse(T response);

    @SuppressWarnings("unchecked")
    void parse(String body) {
        final T data;
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            if (json.get("code").getAsInt() != 1) {
                fail(new Exception(json.get("msg").getAsString()));
                return;
            }
            JsonElement element = json.get("data");
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            if (type == String.class) {
                data = (T) (element == null || element.isJsonNull() ? "" : element.isJsonPrimitive() ? element.getAsString() : element.toString());
            } else {
                data = new Gson().fromJson(element, type);
            }
        } catch (RuntimeException e) {
            fail(new Exception("数据解析失败", e));
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onResponse(data);
            }
        });
    }

    void fail(final Exception e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onError(e);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
