/*
 * Holds upload settings with fixed defaults plus a mutable parameter map; only the zone and the
 * https switch have setters, so the sizes and timeouts always keep their initial values.
 */
package com.milavia.joga.upload.qiniu;

import com.qiniu.android.common.Zone;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings ShortVideoUploader builds its Qiniu upload manager and options from.
 */
public class UploadConfig {
    /**
     * Null until setZone is called.
     */
    private Zone zone;
    private boolean useHttps;
    /**
     * 2 * 1024 * 1024 = 2097152 bytes, half of putThreshold's 4194304.
     */
    private int chunkSize = 2 * 1024 * 1024;
    private int putThreshold = 4 * 1024 * 1024;
    private int connectTimeout = 10;
    private int responseTimeout = 60;
    /**
     * getParams hands out this live map, so callers add parameters by changing it; the field
     * itself is never replaced.
     */
    private final Map<String, String> params = new HashMap<>();

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public boolean isUseHttps() {
        return useHttps;
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public int getPutThreshold() {
        return putThreshold;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getResponseTimeout() {
        return responseTimeout;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
