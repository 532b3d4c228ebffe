/*
 * Reads an OkHttp Response into an ApiResponse, as text or as bytes depending on binaryMode, and
 * refuses to run on the main thread. The body is read only for successful status codes. A read
 * error or running out of memory sets success to false, and the body is closed whatever happens.
 * The raw Response is also attached to the result.
 */
package com.milavia.components.utils;

import android.os.Looper;

import com.milavia.components.log.Logger;
import com.milavia.components.net.ApiResponse;

import java.io.IOException;

import okhttp3.Response;

public class HttpBodyReader {

    public static ApiResponse readResponseBody(Response response, boolean binaryMode) {
        // Reading the body blocks on network I/O, so a call from the main looper fails immediately
        // with a RuntimeException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can not get http body in main thread");
        }

        boolean success = response.isSuccessful();
        String bodyString = null;
        byte[] bodyByteArray = null;
        try {
            if (response.isSuccessful()) {
                if (binaryMode) {
                    // bytes() and string() load the whole body into memory, which is why
                    // OutOfMemoryError is caught alongside IOException.
                    bodyByteArray = response.body().bytes();
                } else {
                    bodyString = response.body().string();
                }
            }
        } catch (IOException e) {
            Logger.logException(e);
            success = false;
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            success = false;
        } finally {
            try {
                response.body().close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        ApiResponse res = new ApiResponse(success, response.code(), bodyString, bodyByteArray);
        res.responseBody = response;
        return res;
    }
}
