package com.TelsaTo.cloud;

import com.TelsaTo.utility.AppState;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Holds one process-wide client, built by init before any getClient call.
 */
public class ClientProvider {

    private static DbxClientV2 client;

    public static DbxClientV2 getClient() {
        if(client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    /**
     * Only the first token takes effect; later calls with a different token are ignored while a
     * client exists.
     */
    public static void init(String authToken) {
        if(client == null) {
            final DbxRequestConfig.Builder customBuilder = DbxRequestConfig.newBuilder("TelsaTo");
            customBuilder.withHttpRequestor(new OkHttp3Requestor(pointed(OkHttp3Requestor.defaultOkHttpClient())));
            final DbxRequestConfig dropboxConfig = customBuilder.build();
            client = new DbxClientV2(dropboxConfig, authToken);
        }
    }

    /**
     * The SDK always asks https://api.dropboxapi.com and https://content.dropboxapi.com; the setting
     * AppState.cloudUrl (telsato.cloud.url) sends each request, same path, to that server instead.
     */
    private static OkHttpClient pointed(OkHttpClient http) {
        return http.newBuilder().addInterceptor(chain -> {
            final HttpUrl to = HttpUrl.get(AppState.cloudUrl);
            return chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build())
                    .build());
        }).build();
    }
}
