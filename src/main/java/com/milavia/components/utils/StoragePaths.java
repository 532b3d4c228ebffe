/*
 * Resolves file-system locations. Most are folders under the root from getJogaDir, which is the
 * app's external cache dir or a /data/data/<package>/files path when that is unavailable;
 * getSubDir creates them on demand and returns them with a trailing slash. The remaining methods
 * point at shared external storage: a crash file path, a root folder on external storage, and
 * Movies and Pictures subfolders in which getImageFile and getVideoFile build file names from an
 * id and the URL's last segment.
 */
package com.milavia.components.utils;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.milavia.components.log.Logger;

import java.io.File;

public class StoragePaths {

    public static String getCompressDir()
    {
        String path = getJogaDir();
        // getJogaDir already ends with "/", so this yields ".../compress/"; unlike getSubDir, it
        // does not create the folder.
        return path + "compress/";
    }

    /**
     * Returns "<external storage>/core.txt" whether or not the file exists yet, and an empty
     * string when storage is unmounted, missing or not writable.
     */
    public static String getCorePath() {
        String crashPath = "";
        try {
            String fileStatus = Environment.getExternalStorageState();
            if ((!TextUtils.isEmpty(fileStatus))
                    && ("mounted".equals(fileStatus))) {
                File fileDir = Environment.getExternalStorageDirectory();
                if ((fileDir != null) && (fileDir.exists())
                        && (fileDir.canWrite())) {
                    crashPath = fileDir.getAbsolutePath() + "/core.txt";
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        File crashFile = new File(crashPath);
        if (crashFile.exists() && crashFile.length() > 0) {
            return crashFile.getAbsolutePath();
        }

        return crashPath;
    }

    public static File getMoviesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    public static File getPicturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static String getAvatarDir() {
        return getSubDir("avatar");
    }

    public static String getJogaDir() {
        Application application = AppState.getApplication();

        File externalCacheDir = application.getExternalCacheDir();
        // The fallback keeps a usable root when no external cache dir is available, and the
        // appended "/Joga/" makes the root end with a slash.
        String rootDir = externalCacheDir == null ? "/data/data/" + application.getPackageName() + "/files" : externalCacheDir.getAbsolutePath();
        rootDir += "/Joga/";

        File rootDirFile = new File(rootDir);
        if (!rootDirFile.exists()) {
            rootDirFile.mkdirs();
        }
        return rootDir;
    }

    public static String getLogDir() {
        return getSubDir("log");
    }

    private static String getSubDir(String dir) {
        // Joining onto the slash-terminated root gives a double slash, such as ".../Joga//log";
        // File normalizes it, so the returned value is ".../Joga/log/". A nested name creates
        // every missing level through mkdirs.
        String folder = getJogaDir() + "/" + dir;
        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        return folderFile.getAbsolutePath() + "/";
    }

    public static String getCacheRootDir() {
        return getSubDir("cache");
    }

    public static String getQiniuCacheDir() {
        return getSubDir("cache/qiniu");
    }

    /**
     * Returns an empty string when external storage is unmounted, missing or not writable, so
     * callers must handle "" as a path.
     */
    public static String getExternalJogaDir() {
        try {
            String fileStatus = Environment.getExternalStorageState();
            if ((!TextUtils.isEmpty(fileStatus)) && ("mounted".equals(fileStatus))) {
                File fileDir = Environment.getExternalStorageDirectory();
                if ((fileDir != null) && (fileDir.exists()) && (fileDir.canWrite())) {
                    return fileDir.getAbsolutePath() + "/Joga/";
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * Names the file "image_<id>_<position>_<segment>", adding "temp_" before the segment when
     * clear is set and removing backslashes. If parsing fails or there is no last segment, ".webp"
     * is used instead. Example: id 5, position 2, URL ".../a/b.jpg", clear true gives
     * "image_5_2_temp_b.jpg".
     */
    public static File getImageFile(Long id, String url, int position, boolean clear) {
        File dir = new File(StoragePaths.getPicturesDir() + "/Joga/");
        String pass = ".webp";
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            pass = Uri.parse(url).getLastPathSegment().replace("\\","");
        } catch (Exception ex) {

        }
        String filename = clear ? "temp_" + pass : pass ;
        File f = new File(dir, "image_" + id + "_"+position+"_" + filename);
        return f;
    }

    public static File getVideoFile(Long id, String url, boolean clear) {
        File dir = new File(StoragePaths.getMoviesDir() + "/Joga/");
        String pass = ".mp4";
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Every "m3u8" in the segment becomes "mp4", so ".../index.m3u8" with id 7 and clear
            // false gives "video_7_index.mp4".
            pass = Uri.parse(url).getLastPathSegment().replaceAll("\\\\","").replaceAll("m3u8","mp4");
        } catch (Exception ex) {
        }
        String filename = clear ? "temp_" + pass : pass ;
        File f = new File(dir, "video_" + id + "_" + filename);
        return f;
    }

    public static String getImageTypeName(){
        return "image";
    }
}
