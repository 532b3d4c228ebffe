package com.milavia.components.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils2 {

    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        StringUtils2.enabled = enabled;
    }

    /**
     * The literal text "null", in any letter case, also counts as blank; trim removes spaces and
     * other chars up to U+0020.
     */
    public static boolean isBlankOrNull(String s) {
        return s == null ||
                s.trim().length() == 0 ||
                "null".equalsIgnoreCase(s);
    }

    public static String formatDate(Date date) {
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String formatCount(long count) {
        // Counts of 1000 or more become thousands with one decimal: 1500 gives "1.5k" and 12345
        // gives "12.3k". Smaller counts print as whole numbers, so 999 gives "999".
        if (count / 1000 >= 1) {
            return new DecimalFormat("#0.0").format(count / 1000f) + "k";
        } else {
            return new DecimalFormat("#").format(count) + "";
        }
    }

    public static String formatCountWithContext(Context context, long count) {
        // Integer division truncates, so 1999 gives "1k", while 999 gives "999".
        if (count / 1000 >= 1) {
            return count / 1000 + "k";
        } else {
            return count + "";
        }
    }

    public static String escapeUnicode(String string) {
        if (string != null && string.length() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < string.length(); i++) {
                char c = string.charAt(i);
                if (isSurrogate(c)) {
                    builder.append("\\u");
                    builder.append(Integer.toHexString(c));
                } else {
                    builder.append(c);
                }
            }
            return builder.toString();
        }
        return "";
    }

    public static String unescapeUnicode(String unicode) {
        if (TextUtils.isEmpty(unicode)) {
            return "";
        }
        String[] array = unicode.split("\\\\u");
        if (array.length > 0) {
            StringBuilder builder = new StringBuilder(array[0]);
            for (int i = 1; i < array.length; i++) {
                String code = array[i];
                if (code.length() >= 4) {
                    String surrogate = code.substring(0, 4);
                    if (surrogate.matches("^[A-Fa-f0-9]+$")) {
                        char c = (char) Integer.parseInt(surrogate, 16);
                        builder.append(c);
                        if (code.length() > 4) {
                            builder.append(code.substring(4, code.length()));
                        }
                    } else {
                        builder.append(code);
                    }
                } else {
                    builder.append(code);
                }
            }
            return builder.toString();
        }
        return unicode;
    }

    public static String joinStrings(String[] array, String splitSign) {
        if (array == null) {
            return null;
        }
        final int arraySize = array.length;

        // This is only a capacity estimate: the first element's length (16 if null) plus the
        // separator length, times the element count. The output does not depend on it.
        int bufSize = (arraySize == 0 ? 0 :
                ((array[0] == null ? 16 : array[0].length()) +
                        ((splitSign == null || splitSign.equals("")) ? 0 :
                                splitSign.length())) * arraySize);

        StringBuilder buf = new StringBuilder(bufSize);

        for (int i = 0; i < arraySize; i++) {
            if (i > 0) {
                buf.append(splitSign);
            }
            // A null element adds nothing but still sits between separators, so {"a", null, "b"}
            // joined with "," gives "a,,b".
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }

    public static String trimNewlines(String input) {
        int offset = 0;
        int originalLength = input.length();
        int start = 0;
        for (; start < originalLength; start++) {
            final char current = input.charAt(start);
            // Only chars up to '\n' (code 10) are trimmed, which includes tab but not '\r' or
            // space. An input made only of such chars returns "".
            if (current > '\n') {
                break;
            }
        }
        int end = originalLength;
        for (; end > start; end--) {
            final char current = input.charAt(end - 1);
            if (current > '\n') {
                break;
            }
        }

        if (start > offset || end < originalLength) {
            return input.substring(start, end);
        }

        return input;
    }

    /**
     * The range D800–DFFF covers both high and low surrogate halves.
     */
    public static boolean isSurrogate(char c) {
        return (c >= 0xD800 && c <= 0xDFFF);
    }
}
