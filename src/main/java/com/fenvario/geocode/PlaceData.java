package com.fenvario.geocode;

import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;

import lombok.Data;

/**
 * A shared item as it is stored on jsonblob: the compressed text, and the blob id it is kept under.
 */
@Data
public class PlaceData {
    private String data;
    @JsonIgnore
    private String id;

    public void compress(String text) throws IOException {
        data = TransportUtils.compress(text);
    }

    public String decompress() throws IOException {
        return TransportUtils.decompress(data);
    }
}
