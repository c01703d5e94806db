/*
 * Wraps an OkHttp Call so that Jackson maps its JSON response body into T. The type is given as a
 * TypeReference, so generic types such as Result<Stops> keep their parameters. Blocking execute
 * and asynchronous enqueue share the same parsing, and the other methods delegate to the Call.
 */
package com.fenvario.services;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JacksonServiceCall<T> implements ServiceCall<T> {
    /**
     * One mapper shared by all instances; ObjectMapper can be shared across threads once
     * configured.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper();
    private Call call;

    private TypeReference<T> reference;

    public JacksonServiceCall(Call call, TypeReference<T> reference) {
        this.call = call;
        this.reference = reference;
    }

    @Override
    public T execute() throws IOException {
        // Blocks the calling thread; the whole body is read as a string and parsed whatever the
        // status code.
        Response response = call.execute();
        return MAPPER.readValue(response.body().string(), reference);
    }

    @Override
    public void enqueue(final ServiceCallback<T> callback) {
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T obj;
                try {
                    // Parse errors, and exceptions thrown by onResponse itself, are reported
                    // through onFailure; OkHttp runs both callbacks on its own background thread.
                    obj = MAPPER.readValue(response.body().string(), reference);
                    callback.onResponse(call, obj);
                } catch (Exception e) {
                    callback.onFailure(call, e);
                }
            }
        });
    }

    @Override
    public boolean isExecuted() {
        return call.isExecuted();
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public boolean isCanceled() {
        return call.isCanceled();
    }

    @Override
    public Request request() {
        return call.request();
    }
}
