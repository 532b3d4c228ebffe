/*
 * Wraps the outcome of an HTTP call: either a validity flag with an error message, or a status
 * code with raw JSON text and bytes. getCode prefers a nonzero "code" field from the parsed JSON
 * and otherwise falls back to the HTTP status. toJson parses on every call and marks the response
 * invalid when parsing fails. getMessage returns the OkHttp response's message when responseBody
 * is set, and otherwise a localized network-check string.
 */
package com.milavia.components.net;

import okhttp3.Response;

import com.milavia.resources.ResourceIds;
import com.milavia.components.log.Logger;
import com.milavia.components.utils.AppState;

import org.json.JSONObject;

public class ApiResponse {

    public Response responseBody;

    private boolean valid;

    private String errorMessage, rawJson;

    private byte[] rawBytes;

    private int statusCode;

    public ApiResponse(boolean valid, String errorMessage) {
        this.valid = valid;
        this.errorMessage = errorMessage;
    }

    public ApiResponse(boolean valid, int statusCode, String json, byte[] rawBytes) {
        this.valid = valid;
        this.statusCode = statusCode;
        this.rawJson = json;
        this.rawBytes = rawBytes;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getCode() {
        int code;
        JSONObject json = this.toJson();
        code = json == null ? 0 : json.optInt("code", 0);
        // A missing or zero JSON code falls back to statusCode, e.g. body {"code":0} with status
        // 404 yields 404.
        if (code == 0) code = statusCode;
        return code;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(rawJson);
        } catch (Exception e) {
            Logger.logException(e);
            // Once parsing fails, hasData counts only the raw bytes.
            valid = false;
        }
        return null;
    }

    public boolean hasData() {
        // Raw bytes count as data even when the response is marked invalid.
        return (valid && rawJson != null && rawJson.length() > 0)
                || (rawBytes != null && rawBytes.length > 0);
    }

    public String getMessage() {
        String message;
        if (responseBody != null) {
            message = responseBody.message();
        } else {
            message = AppState.getApplication().getString(ResourceIds.PlayServicesStrings.check_net);
        }
        return message;
    }
}
