package com.selvora.mobile.fragment;

/**
 * Hears that a screen has closed.
 */
public interface IDismissListener {
    void onDismiss();
}
