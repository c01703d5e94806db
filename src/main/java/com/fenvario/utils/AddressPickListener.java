/*
 * Callbacks for a chosen GeoCode or raw search text, for default and current from/to GeoCodes, and
 * for adding or removing a favorite.
 */
package com.fenvario.utils;

import com.fenvario.geocode.GeoCode;

public interface AddressPickListener {
    void addressPicked(GeoCode address);
    void addressTextPicked(String search);
    void setDefaultFrom(GeoCode defaultFrom);
    void setDefaultTo(GeoCode defaultTo);
    void setFrom(GeoCode from);
    void setTo(GeoCode to);
    void favorited(GeoCode code);
    void removedFavorite(GeoCode code);
}
