/*
 * Mutable holder for one GeoCode, set by the constructor and replaceable by the setter; null is
 * not rejected.
 */
package com.fenvario.event;

import com.fenvario.geocode.GeoCode;

public class GeoCodeHolder {
    private GeoCode myGeoCode;

    public GeoCodeHolder(GeoCode myGeoCode) {
        this.myGeoCode = myGeoCode;
    }

    public GeoCode getMyGeoCode() {
        return myGeoCode;
    }

    public void setMyGeoCode(GeoCode myGeoCode) {
        this.myGeoCode = myGeoCode;
    }
}
