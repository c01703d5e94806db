/*
 * Pairs a PlaceData with a string id; the one-argument constructor leaves id null, so callers
 * reading getId must allow for that.
 */
package com.fenvario.event;

import com.fenvario.geocode.PlaceData;

public class ItemData {
    private PlaceData data;
    private String id;

    public ItemData(PlaceData data, String id) {
        this.data = data;
        this.id = id;
    }

    public ItemData(PlaceData data) {
        this.data = data;
    }

    public PlaceData getData() {
        return data;
    }

    public void setData(PlaceData data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
