package com.fenvario.services;

import b.aa;
import b.e;
import b.f;
import b.u;
import b.v;
import b.y;
import b.z;

import com.fenvario.geocode.PlaceData;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.a.j;
import com.fasterxml.jackson.b.l;

import java.io.IOException;
import java.util.List;

/**
 * Stores and fetches shared PlaceData as blobs on jsonblob.com; the blob id serves as the share
 * key.
 */
public class JsonBlobService {
    private static final String JSON_BLOB_URL_TEMPLATE = "https://jsonblob.com/api/jsonBlob/%s";
    private static final String JSON_BLOB_BASE_URL = "https://jsonblob.com/api/jsonBlob";

    private final v client;

    public JsonBlobService(v client) {
        this.client = client;
    }

    /**
     * Fetches an existing blob; its id is later read back from the last segment of the request
     * URL.
     */
    public ServiceCall<PlaceData> getShareData(String shareKey) {
        y request = new y.a_2()
                .fW(String.format(JSON_BLOB_URL_TEMPLATE, shareKey))
                .ZH().ZI();
        return new ShareCall(client.b(request));
    }

    /**
     * Creates a new blob. If serializing data throws, the error is returned as an ExceptionCall
     * instead of being thrown.
     */
    public ServiceCall<PlaceData> postShareData(PlaceData data) {
        try {
            y request = new y.a_2()
                    .fW(JSON_BLOB_BASE_URL)
                    .a(z.a(u.fT("application/json"), TransportUtils.MAPPER.ab(data)))
                    .ZI();
            return new ShareCall(client.b(request));
        } catch (j e) {
            return new ExceptionCall<>(e);
        }
    }

    /**
     * Parses the body into PlaceData and sets its id from the response: a header for POST, the URL
     * path otherwise.
     */
    public static class ShareCall implements ServiceCall<PlaceData> {
        e call;

        public ShareCall(e call) {
            this.call = call;
        }

        @Override
        public PlaceData execute() throws IOException {
            aa response = call.YA();
            return getShareData(response);
        }

        private PlaceData getShareData(aa response) throws l {
            PlaceData obj = TransportUtils.MAPPER.a(response.ZO().ZV(), PlaceData.class);
            // A created blob reports its id in a header, a fetched one in the last path segment
            if (response.request().method().equalsIgnoreCase("POST")) {
                obj.setId(response.fV("x-jsonblob"));
            } else {
                List<String> segments = response.request().Yc().YW();
                obj.setId(segments.get(segments.size() - 1));
            }
            return obj;
        }

        @Override
        public void enqueue(final ServiceCallback<PlaceData> callback) {
            call.a(new f() {

                @Override
                public void onFailure(e call, IOException e) {
                    callback.onFailure(call, e);
                }

                @Override
                public void onResponse(e call, aa response) {
                    PlaceData obj;
                    // Errors from parsing or id extraction go to onFailure, so exactly one
                    // callback fires.
                    try {
                        obj = getShareData(response);
                        callback.onResponse(call, obj);
                    } catch (Exception e) {
                        callback.onFailure(call, e);
                    }
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return call.isExecuted();
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public boolean isCanceled() {
            return call.isCanceled();
        }

        @Override
        public y request() {
            return call.request();
        }
    }


}
