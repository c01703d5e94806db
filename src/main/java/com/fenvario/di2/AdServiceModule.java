/*
 * Builds a new AdsHelper around the given FavoritesHistoryStore on each call.
 */
package com.fenvario.di2;

import com.fenvario.services.AdsHelper;
import com.fenvario.services.FavoritesHistoryStore;

public class AdServiceModule {

    AdsHelper providesAdService(FavoritesHistoryStore storageService) {
        return new AdsHelper(storageService);
    }
}
