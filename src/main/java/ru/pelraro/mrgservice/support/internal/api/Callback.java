/*
 * Result channel of a support server request: either the parsed answer or the thrown error.
 */
package ru.pelraro.mrgservice.support.internal.api;

/**
 * Receives a request's answer or failure on the main thread.
 */
public interface Callback<T> {
    void onResponse(Response<T> response);

    void onFailure(Throwable t);
}
