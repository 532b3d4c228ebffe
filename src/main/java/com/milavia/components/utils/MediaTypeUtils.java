/*
 * Both checks take the text after the last dot, lowercase it and look it up in a fixed list. A
 * null path or a name with no dot yields an empty extension, so both checks return false.
 */
package com.milavia.components.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells videos and pictures apart by the file name's extension.
 */
public class MediaTypeUtils {
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi", "m4v", "ts", "flv");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif");

    public static boolean isVideo(String path) {
        return VIDEO.contains(extension(path));
    }

    public static boolean isImage(String path) {
        return IMAGE.contains(extension(path));
    }

    private static String extension(String path) {
        if (path == null || path.lastIndexOf('.') < 0) {
            return "";
        }
        // For example, "clip.MP4" gives "mp4"; Locale.ROOT keeps the case folding the same
        // whatever the device's locale.
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }
}
