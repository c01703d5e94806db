/*
 * Stores and fetches shared PlaceData as JSON documents on the jsonblob service. Both methods
 * return a ShareCall, which parses the response body into PlaceData and then sets its id from the
 * response, so callers get the blob key together with the data. A serialization failure on upload
 * comes back as an ExceptionCall instead of being thrown.
 */
package com.fenvario.services;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.fenvario.geocode.PlaceData;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.List;

public class JsonBlobService {
    /**
     * %s takes the share key, giving the URL of one stored blob.
     */
    private static final String JSON_BLOB_URL_TEMPLATE = "https://jsonblob.com/api/jsonBlob/%s";
    private static final String JSON_BLOB_BASE_URL = "https://jsonblob.com/api/jsonBlob";

    private final OkHttpClient client;

    /**
     * The server's address, the setting bussit.jsonblob, read when the service is built.
     */
    private final String address = System.getProperty("bussit.jsonblob", "https://jsonblob.com");

    public JsonBlobService(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Replaces the default host with the configured address; the URL is unchanged when
     * bussit.jsonblob is unset.
     */
    private String address(String url) {
        return url.replace("https://jsonblob.com", address);
    }

    /**
     * The key becomes the last path segment of the URL, which ShareCall later reads back as the
     * id.
     */
    public ServiceCall<PlaceData> getShareData(String shareKey) {
        Request request = new Request.Builder()
                .url(address(String.format(JSON_BLOB_URL_TEMPLATE, shareKey)))
                .get().build();
        return new ShareCall(client.newCall(request));
    }

    /**
     * The data is written with TransportUtils.MAPPER, the same mapper ShareCall uses to read it
     * back.
     */
    public ServiceCall<PlaceData> postShareData(PlaceData data) {
        try {
            Request request = new Request.Builder()
                    .url(address(JSON_BLOB_BASE_URL))
                    .post(RequestBody.create(MediaType.parse("application/json"), TransportUtils.MAPPER.writeValueAsString(data)))
                    .build();
            return new ShareCall(client.newCall(request));
        } catch (JsonProcessingException e) {
            return new ExceptionCall<>(e);
        }
    }

    /**
     * Adapts an OkHttp Call to ServiceCall<PlaceData>; the control methods simply delegate to it.
     */
    public static class ShareCall implements ServiceCall<PlaceData> {
        Call call;

        public ShareCall(Call call) {
            this.call = call;
        }

        @Override
        public PlaceData execute() throws IOException {
            Response response = call.execute();
            return getShareData(response);
        }

        private PlaceData getShareData(Response response) throws IOException {
            PlaceData obj = TransportUtils.MAPPER.readValue(response.body().string(), PlaceData.class);
            // A created blob reports its id in a header, a fetched one in the last path segment
            if (response.request().method().equalsIgnoreCase("POST")) {
                // OkHttp returns null for an absent header, so the id would then be null.
                obj.setId(response.header("x-jsonblob"));
            } else {
                List<String> segments = response.request().url().pathSegments();
                // For a GET of .../api/jsonBlob/abc the segments are api, jsonBlob and abc, so the
                // id is abc.
                obj.setId(segments.get(segments.size() - 1));
            }
            return obj;
        }

        @Override
        public void enqueue(final ServiceCallback<PlaceData> callback) {
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    PlaceData obj;
                    try {
                        // Parse errors, including a body that does not map to PlaceData, go to
                        // onFailure instead of onResponse.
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
        public Request request() {
            return call.request();
        }
    }


}
