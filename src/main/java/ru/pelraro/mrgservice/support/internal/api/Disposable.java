/*
 * Handle returned by MyGamesSupportApi.post; dispose only suppresses delivery, the request still
 * runs.
 */
package ru.pelraro.mrgservice.support.internal.api;

/**
 * A pending request; once disposed, its answer is not delivered.
 */
public interface Disposable {
    void dispose();
}
