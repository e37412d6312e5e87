/*
 * Supplies a value on each get(); the presenter reads credentials through it.
 */
package ru.pelraro.mrgservice.support.internal.utils;

public interface Provider<T> {
    T get();
}
