package com.fenvario.utils;

/**
 * Lets a screen ask its host to go back or to show an alert given as an int.
 */
public interface NavigationCallback {
    void onGoBack();
    void onAlert(int message);
}
