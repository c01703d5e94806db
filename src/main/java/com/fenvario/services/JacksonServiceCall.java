package com.fenvario.services;

import b.aa;
import b.e;
import b.f;
import b.y;

import com.fasterxml.jackson.a.e.b_2;
import com.fasterxml.jackson.b.s;

import java.io.IOException;

/**
 * Wraps a call and maps the response body to T with the shared mapper, using the given type
 * reference.
 */
public class JacksonServiceCall<T> implements ServiceCall<T> {
    /**
     * Shared by every instance and every request.
     */
    public static final s MAPPER = new s();
    private e call;

    private b_2<T> reference;

    public JacksonServiceCall(e call, b_2<T> reference) {
        this.call = call;
        this.reference = reference;
    }

    @Override
    public T execute() throws IOException {
        // Blocks until the response arrives; a mapping error is thrown to the caller as is.
        aa response = call.YA();
        T obj = MAPPER.a(response.ZO().ZV(), reference);
        return obj;
    }

    @Override
    public void enqueue(final ServiceCallback<T> callback) {
        call.a(new f() {

            @Override
            public void onFailure(e call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(e call, aa response) {
                T obj;
                // Parsing errors are routed to onFailure, so the callback gets exactly one of its
                // two methods.
                try {
                    obj = MAPPER.a(response.ZO().ZV(), reference);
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
    public y request() {
        return call.request();
    }
}
