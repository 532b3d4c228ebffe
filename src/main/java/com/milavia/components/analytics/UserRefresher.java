/*
 * Reports a user-info update to the server once per app version. The version last reported, kept
 * in PreferenceStore, is compared with the installed version name. Only a response with code 1000
 * records the new version, which stops later calls from reporting again. A static flag keeps a
 * second call from starting a request while one is pending.
 */
package com.milavia.components.analytics;

import android.content.Context;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.utils.DeviceInfo;
import com.milavia.components.utils.PreferenceStore;
import com.milavia.components.utils.StringUtils2;

public class UserRefresher {
    private static boolean refreshing = false;

    public static void refreshUser(final Context context) {
        final String last = PreferenceStore.getUpdateInfoToSever();
        final String current = DeviceInfo.getVersionName(context);
        // A blank or missing version name skips the report entirely, so nothing is sent and
        // nothing is recorded.
        if (!refreshing && !StringUtils2.isBlankOrNull(current)) {
            if (!current.equals(last)) {
                refreshing = true;
                ServerApi.reportUserInfoUpdate(context, new ItemNotifier() {
                    @Override
                    public void notifyAndPost(ApiResponse response) {
                        super.notifyAndPost(response);
                        // Both callbacks clear the flag, so after a failed request the version
                        // stays unrecorded and the next call retries.
                        refreshing = false;
                        if (response != null && (response.getCode() == 1000)) {
                            PreferenceStore.setUpdateInfoToSever(current);
                        }
                    }

                    @Override
                    public void post(ApiResponse response) {
                        super.post(response);
                        refreshing = false;
                    }
                });
            }
        }
    }
}
