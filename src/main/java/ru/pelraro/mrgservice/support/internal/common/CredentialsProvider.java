/*
 * Wraps an optional credentials Provider that is loaded by reflection from a fixed class name, so
 * callers get a working Provider whether or not that class is present. newProvider swallows any
 * failure during lookup or instantiation and wraps null instead. In that case get returns an empty
 * list rather than delegating.
 */
package ru.pelraro.mrgservice.support.internal.common;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSReflection;
import ru.pelraro.mrgservice.support.internal.utils.Provider;

@SuppressWarnings({"ConstantConditions", "unchecked"})
public class CredentialsProvider implements Provider<List<MRGSMap>> {

    private static final String SOCIALS_PROVIDER = "ru.pelraro.mrgservice.internal.CredentialsProvider";

    public static Provider<List<MRGSMap>> newProvider() {
        Provider<List<MRGSMap>> provider;
        try {
            // The cast is inside the try, so an instance that is not a Provider at all raises
            // ClassCastException, which is caught and turns into the empty fallback.
            provider = MRGSReflection.isClassExists(SOCIALS_PROVIDER)
                    ? (Provider<List<MRGSMap>>) MRGSReflection.createDeclaredInstance(SOCIALS_PROVIDER).getOriginalInstance()
                    : null;
        } catch (Throwable ignored) {
            provider = null;
        }
        return new CredentialsProvider(provider);
    }

    private final Provider<List<MRGSMap>> base;

    private CredentialsProvider(Provider<List<MRGSMap>> base) {
        this.base = base;
    }

    @Override
    @NonNull
    public List<MRGSMap> get() {
        return base != null ? base.get() : Collections.emptyList();
    }

}
