/*
 * Lets the shown fragment handle Back first; returning false leaves the press to the activity.
 */
package ru.pelraro.mrgservice.support.internal.ui;

public interface OnBackPressedFragmentListener {
    /**
     * @return true when the press was consumed.
     */
    boolean onBackPressed();
}
