/*
 * Exposes one shared mutable list of byte arrays; callers receive it directly and change it in
 * place.
 */
package com.milavia.components.utils;

import java.util.ArrayList;
import java.util.List;

public class ByteArrayCache {

    private static List<byte[]> byteArrays = new ArrayList<byte[]>();

    public static List<byte[]> getByteArrays() {
        return byteArrays;
    }
}
