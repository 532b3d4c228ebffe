/*
 * Holds a shared ReloadManager that starts as null and is set through setInstance. onResponse
 * calls refresh when a non-null ApiResponse has a code that ErrorCodes.isSpecialErrorCode accepts.
 * refresh has an empty body here, so any reload work comes from an instance passed to setInstance
 * that overrides it.
 */
package com.milavia.components.utils;

import com.milavia.components.net.ApiResponse;

public class ReloadManager {

    static ReloadManager instance;

    public static ReloadManager getInstance() {
        return instance;
    }

    public static void setInstance(ReloadManager instance) {
        ReloadManager.instance = instance;
    }

    public void onResponse(ApiResponse response) {
        if (response != null) {
            if (ErrorCodes.isSpecialErrorCode(response.getCode())) {
                refresh();
            }
        }
    }

    public void refresh() {
    }

}
