/*
 * A screen's action: an int icon, the action itself, and an on-screen callback.
 */
package com.fenvario.utils;

public interface ScreenAction {
    int getActionIcon();
    void performAction();
    void onScreen();
}
