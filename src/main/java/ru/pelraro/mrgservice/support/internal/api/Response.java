/*
 * Carries what a Parser read from the server's answer; data may be null when nothing was found.
 */
package ru.pelraro.mrgservice.support.internal.api;

/**
 * The "data" of the support server's answer.
 */
public class Response<T> {
    private final T data;

    public Response(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{data=" + data + "}";
    }
}
