package com.fenvario.services;

import b.e;

public interface ServiceCallback<T> {
    void onResponse(e call, T response);

    /**
     * Receives network errors, parse errors, and setup errors; call is null for the latter.
     */
    void onFailure(e call, Throwable t);
}
