/*
 * A typed call in OkHttp style: run it blocking or queued, cancel it, or inspect its request.
 */
package com.fenvario.services;

import okhttp3.Request;

import java.io.IOException;

public interface ServiceCall<T> {
    T execute() throws IOException;

    void enqueue(ServiceCallback<T> callback);

    void cancel();

    boolean isCanceled();

    boolean isExecuted();

    Request request();
}
