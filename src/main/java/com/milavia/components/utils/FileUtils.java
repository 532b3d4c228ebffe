/*
 * Static helpers for measuring, trimming and deleting files and cache folders on Android storage.
 * getDirSize recursively sums the lengths of regular files, and getTotalSize adds up several such
 * roots. deleteFilesWithLimit uses that total to delete a directory's entries oldest-first, in the
 * order from listFilesByModified, until the size drops under a limit; trimOldCache drives it for
 * the app's cache folders. clearCaches and deleteRecursive delete the regular files beneath the
 * given roots without any limit.
 */
package com.milavia.components.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {

    private static final String TAG = "k";

    /**
     * Returns null rather than a File when nothing exists at the path, so callers must check the
     * result.
     */
    public static File getExistingFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file;
        }

        return null;
    }

    /**
     * Returns a byte count as a double, summing file lengths at every depth; a null or
     * non-directory argument counts as 0, so passing a single file gives 0 rather than its length.
     * Example: a folder holding a 100-byte file and a subfolder with a 50-byte file gives 150.
     */
    public static double getDirSize(File file) {
        //判断文件是否为空
        if (file == null) {
            return 0;
        }
        //判断是否为文件夹
        if (!file.isDirectory()) {
            return 0;
        }
        double size = 0;
        // listFiles returns null when the folder cannot be read, and the size then stays 0.
        File[] fileList = file.listFiles();
        if (null != fileList) {
            for (File f : fileList) {
                //如果下面还有文件
                if (f.isFile()) {
                    size += f.length();
                } else if (f.isDirectory()) {
                    size += getDirSize(f);
                }
            }
        }

        return size;
    }

    /**
     * Builds <external storage>/Android/data/<package>/cache from the storage root and creates it
     * if missing, returning null only when mkdirs fails.
     */
    public static File getAppExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");

        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                return null;
            }
        }

        return appCacheDir;
    }

    /**
     * Clears the internal cache first, then the external cache, then each extra path in order;
     * with no paths given, only the two caches are cleared.
     */
    public static void clearCaches(Context context, String... filePaths) {
        clearInternalCache(context);
        clearExternalCache(context);
        for (String filePath : filePaths) {
            deleteFileByPath(filePath);
        }
    }

    public static void trimOldCache() {
        try {
            // Keeps this cache folder under 10 MiB (10,485,760 bytes): when it is larger, the
            // oldest entries are deleted until the remaining total falls below that figure.
            deleteFilesWithLimit(new File(StoragePaths.getQiniuCacheDir()), false, 1024*1024*10);

            String installedVersion = DeviceInfo.getVersionName(AppState.getApplication());
            if (compareVersions(installedVersion, "1.2.7.0") <= 0) {
                AppState.logBase("deleteCacheFile clear oldRootPath");
                deleteFilesWithLimit(new File(StoragePaths.getExternalJogaDir()), true, 0);
            }

        } catch (Exception e) {
            // Any exception in either step, such as one from reading the installed version, is
            // logged and swallowed, so cache trimming never stops the caller.
            AppState.logBase("deleteCacheFile exception " + e.getMessage());
        }
    }

    private static int compareVersions(String v1, String v2) {
        String[] p1 = v1.split("\\.");
        String[] p2 = v2.split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            String s1 = i < p1.length ? p1[i].replaceAll("\\D.*", "") : "";
            String s2 = i < p2.length ? p2[i].replaceAll("\\D.*", "") : "";
            long n1 = s1.isEmpty() ? 0 : Long.parseLong(s1);
            long n2 = s2.isEmpty() ? 0 : Long.parseLong(s2);
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * A trimSize of 0 deletes every entry. Otherwise the method returns at once if the total is
     * already below trimSize, or deletes the oldest entries until it is. Subfolders are emptied by
     * a recursive call with limit 0 before delete is tried on them. Example: limit 10 MiB, total
     * 12 MiB, oldest entry 3 MiB; after deleting it the total is 9 MiB, and the method stops.
     */
    public static void deleteFilesWithLimit(File root, boolean notifyMediaScanner, double trimSize) {
        double totalSize = getTotalSize(root);
        if (trimSize != 0 && trimSize > totalSize) {
            return;
        }

        if (root.isDirectory()) {
            File[] dirs = root.listFiles();
            if (dirs != null && dirs.length > 0) {
                File[] sortedFiles = listFilesByModified(root);

                AppState.logBase("deleteDirAndNotify " + root.getName() + ": " + Arrays.toString(root.listFiles()));
                //删除目录下的文件，从最旧的开始
                for (File file : sortedFiles) {
                    // Size is taken before deletion because a deleted file reports length 0. It is
                    // subtracted only when delete succeeds, so an entry that cannot be removed
                    // still counts toward the limit.
                    double fileSize = file.isDirectory() ? getDirSize(file) : file.length();

                    if (file.isDirectory()) {
                        deleteFilesWithLimit(file, notifyMediaScanner, 0);
                    }

                    boolean deleteResult = file.delete();
                    if (deleteResult) {
                        if (notifyMediaScanner) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            // Asks the system media scanner to rescan the deleted path, so media
                            // indexes see that the file is gone.
                            AppState.getApplication().sendBroadcast(intent);
                        }

                        totalSize -= fileSize;

                        if (trimSize != 0 && trimSize > totalSize) {
                            return;
                        }
                    }
                    AppState.logBase("deleteDirAndNotify " + deleteResult + ": " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Returns the direct children of root sorted by lastModified, oldest first; callers such as
     * deleteFilesWithLimit first make sure root is a non-empty directory.
     */
    public static File[] listFilesByModified(File root) {
        File[] sortedFiles = root.listFiles();
        Arrays.sort(sortedFiles, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByModified((File)o1, (File)o2);
            }

            public int compareByModified(File f1, File f2) {
                long modified1 = f1.lastModified();
                long modified2 = f2.lastModified();

                // The comparator returns only the sign of the difference, so a long gap between
                // timestamps cannot be truncated by a cast to int.
                long diff = (modified1 - modified2);
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }

            public boolean equals(Object obj) {
                return true;
            }
        });

        return sortedFiles;
    }

    /**
     * Deletes the regular files under the app's internal cache directory; the folders themselves
     * stay.
     */
    public static void clearInternalCache(Context context) {
        deleteRecursive(context.getCacheDir());
    }

    public static void clearExternalCache(Context context) {
        // External cache is touched only while storage is mounted; if getExternalCacheDir still
        // returns null, deleteRecursive ignores it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursive(context.getExternalCacheDir());
        }
    }

    public static void deleteFileByPath(String filePath) {
        deleteRecursive(new File(filePath));
    }

    /**
     * Does nothing for null or missing paths. It deletes files and logs any that fail, and it
     * descends into directories without deleting the directories themselves, so an empty folder
     * tree remains.
     */
    public static void deleteRecursive(File fileOrDir) {
        if (fileOrDir != null && fileOrDir.exists()) {
            if (fileOrDir.isFile()) {
                boolean result = fileOrDir.delete();
                if (!result) {
                    Log.d(TAG, "deleteFile:" + fileOrDir.getAbsolutePath() + "file delete fail");
                }
            } else if (fileOrDir.isDirectory()) {
                File[] children = fileOrDir.listFiles();
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
    }

    /**
     * Sums getDirSize over the arguments, so a plain file among them adds 0.
     */
    public static double getTotalSize(File... files) {
        double totalSize = 0;

        for (File file : files) {
            totalSize += getDirSize(file);
        }

        return totalSize;
    }

    /**
     * Returns FileInputStream.available() for a regular file, as an int. It returns 0 for a
     * missing path, a directory or any exception, and the stream is closed in the finally block on
     * every path.
     */
    public static int availableBytes(File file) {
        FileInputStream fis = null;
        try {
            if (!file.exists() || !file.isFile()) {
                return 0;
            }

            fis = new FileInputStream(file);
            return fis.available();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses integer division: 5,000,000 bytes gives 4 (5,000,000 / 1,048,576 = 4.77), and anything
     * under 1 MiB gives 0.
     */
    public static int availableMb(String filePath) {
        int availableBytes = FileUtils.availableBytes(new File(filePath));
        return availableBytes == 0 ? 0 : availableBytes / (1024 * 1024);
    }

    /**
     * Sends the media-scan request through the given context rather than the application object.
     */
    public static void notifyMediaScanner(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(intent);
    }
}
