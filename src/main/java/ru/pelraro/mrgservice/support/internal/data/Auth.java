/*
 * Result of the api/auth request; code is empty when the answer's data object lacks it.
 */
package ru.pelraro.mrgservice.support.internal.data;

/**
 * The support server's sign-in: the code that opens the user's support pages.
 */
public class Auth {
    public final String code;

    public Auth(String code) {
        this.code = code;
    }
}
