/*
 * Address geocode: the constructor fixes the type to ADDRESS, and details carry a house number.
 * Equality and hashing add details to the base checks, and serialize emits JSON through the shared
 * mapper. getPrimaryText strips the number and city from the name, saves it, then appends the
 * number.
 */
package com.fenvario.geocode;

import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Objects;
import com.google.firebase.crash.FirebaseCrash;

import lombok.Data;

@Data
public class AddressGeoCode extends GeoCode {
    private AddressDetails details;

    public AddressGeoCode() {
        super.setGeoCodingType(GeoCodingType.ADDRESS);
    }

    @Override
    public String toString() {
        return "Address{" +
                "super=" + super.toString() +
                ", details=" + details +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AddressGeoCode address = (AddressGeoCode) o;

        return Objects.equal(details, address.details);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), details);
    }

    @Override
    public String serialize() throws JsonProcessingException {
        return TransportUtils.MAPPER.writeValueAsString(this);
    }

    @Override
    public String getPrimaryText() {
        try {
            // Strip the house number and trailing city from the stored name
            String name = getName();
            String city = ", " + getCity() + "$";
            // Example: houseNumber 12 and city Springfield give the pattern " 12, Springfield$",
            // so "Main St 12, Springfield" becomes "Main St"; a houseNumber of 0 or less leaves
            // the number out of the pattern.
            String suffix = details != null ? ((details.houseNumber > 0 ? " " + details.houseNumber : "") + city) : city;

            name = name.replaceAll(suffix, "");
            // This changes the stored name, so a second call finds nothing left to strip.
            setName(name);
        } catch (Exception e) {
            // Failures are only reported, and the method still returns a result.
            FirebaseCrash.report(e);
        }

        return super.getPrimaryText() + (details != null ? (details.houseNumber > 0 ? " " + details.houseNumber : "") : "");
    }

    @Data
    public static class AddressDetails {
        private int houseNumber;
    }
}
