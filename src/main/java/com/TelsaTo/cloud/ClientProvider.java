package com.TelsaTo.cloud;

import b.a.a.m;

/**
 * Holds one process-wide client, built by init before any getClient call.
 */
public class ClientProvider {

    private static b.a.a.g0.a_2 client;

    public static b.a.a.g0.a_2 getClient() {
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
            final m.b_2 customBuilder = m.e("TelsaTo");
            customBuilder.b(new b.a.a.b0.b_2(b.a.a.b0.b_2.f()));
            final m dropboxConfig = customBuilder.a();
            client = new b.a.a.g0.a_2(dropboxConfig, authToken);
        }
    }
}
