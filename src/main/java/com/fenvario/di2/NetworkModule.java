package com.fenvario.di2;

import android.app.Application;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.fenvario.services.DigitransitService;
import com.fenvario.services.JsonBlobService;
import com.fenvario.services.StopMarkerManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class NetworkModule {

    private static final String JSON_BLOB_BASE_URL = "https://jsonblob.com/";
    Application mApplication;

    public NetworkModule(Application mApplication) {
        this.mApplication = mApplication;
    }

    public OkHttpClient provideVanillaClient() {
        // The timeouts apply to each attempt separately, not to the retried call as a whole.
        return new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    // Retries unsuccessful responses up to three more times
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = null;
                        int tryCount = 0;
                        // tryCount is pre-incremented, so at most four requests go out: the first,
                        // plus retries while tryCount is 1, 2 and 3. Only non-2xx responses
                        // repeat, each failed one closed first. An IOException from proceed ends
                        // the loop and propagates.
                        do {
                            if (response != null) {
                                response.close();
                            }
                            response = chain.proceed(request);
                        }
                        while (++tryCount <= 3 && !response.isSuccessful());
                        // After the last attempt a failed response is returned as is, not turned
                        // into an exception.
                        return response;
                    }
                })
                .build();
    }

    DigitransitService provideJourneyPlanerService(OkHttpClient client) {
        return new DigitransitService(client, mApplication);
    }

    JsonBlobService provideJsonBlobService(OkHttpClient client) {
        return new JsonBlobService(client);
    }

    public StopMarkerManager providesNearbyStopsWrapper(DigitransitService service) {
        return new StopMarkerManager(service);
    }
}
