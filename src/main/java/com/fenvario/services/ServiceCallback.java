/*
 * Receives a call's mapped result or its failure; the Call may be null.
 */
package com.fenvario.services;

import okhttp3.Call;

public interface ServiceCallback<T> {
    void onResponse(Call call, T response);

    void onFailure(Call call, Throwable t);
}
