package com.fenvario.utils;

/**
 * Lets a screen ask its host to go back, and tell it how many alerts there are.
 */
public interface NavigationCallback {
    void onGoBack();
    void onAlert(int count);
}
