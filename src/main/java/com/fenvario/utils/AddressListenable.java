/*
 * Marks a component that can be given an AddressPickListener to report address choices to.
 */
package com.fenvario.utils;

public interface AddressListenable {
    void setAddressListener(AddressPickListener listener);
}
