/*
 * The page choice MRGSMyComSupport keeps; AUTO lets the server decide between V1 and V2.
 */
package ru.pelraro.mrgservice.support.internal.common;

/**
 * Which support page opens; AUTO asks the support server.
 */
public enum SupportVersion {
    AUTO, V1, V2
}
