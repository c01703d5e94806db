/*
 * Callback given a removed saved item together with its title.
 */
package com.fenvario.utils;

public interface SaveRemovedListener {
    void onSaveRemoved(Object item, String title);
}
