package com.milavia.components.data;

public class SharedClient {
    /**
     * Created once at class load, and every caller gets this same instance.
     */
    private static final com.squareup.a.b client = new com.squareup.a.b();

    public static com.squareup.a.b getClient() {
        return client;
    }
}
