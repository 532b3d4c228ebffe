/*
 * Shares one Gson, created on the first getGson call through the holder class's lazy
 * initialization.
 */
package com.milavia.components.utils;

import com.google.gson.Gson;

/**
 * 全局Gson对象，可减少对象构造
 */

public class GsonProvider {

    public static Gson getGson() {
        return GsonHolder.gson;
    }

    private static class GsonHolder {
        static Gson gson = new Gson();
    }
}
