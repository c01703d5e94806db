/*
 * A ServiceCall that has already failed. execute rethrows the stored exception wrapped in an
 * IOException, and enqueue passes it straight to onFailure on the calling thread, with a null
 * Call.
 */
package com.fenvario.services;

import okhttp3.Request;

import java.io.IOException;

public class ExceptionCall<T> implements ServiceCall<T> {

    private final Exception exception;

    public ExceptionCall(Exception exception) {
        this.exception = exception;
    }

    @Override
    public T execute() throws IOException {
        throw new IOException(exception);
    }

    @Override
    public void enqueue(final ServiceCallback<T> callback) {
        callback.onFailure(null, exception);
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isCanceled() {
        return true;
    }

    @Override
    public boolean isExecuted() {
        return false;
    }

    @Override
    public Request request() {
        return null;
    }
}
