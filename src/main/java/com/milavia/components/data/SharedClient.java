/*
 * Exposes one process-wide Otto event bus, created when the class loads.
 */
package com.milavia.components.data;

import com.squareup.otto.Bus;

public class SharedClient {
    private static final Bus client = new Bus();

    public static Bus getClient() {
        return client;
    }
}
