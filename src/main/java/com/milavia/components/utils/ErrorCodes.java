/*
 * Reports whether an integer code is one of two fixed special values.
 */
package com.milavia.components.utils;

public class ErrorCodes {
    public static boolean isSpecialErrorCode(int code) {
        return code == 1101 || code == 1102;
    }
}
