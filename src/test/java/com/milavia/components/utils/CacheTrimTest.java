/*
 * One Robolectric test of FileUtils.trimOldCache. It mounts external storage and sets the app's
 * version name to 1.2.10. A 1 KB file in the upload cache directory and one in the app's external
 * directory must both survive the trim.
 */
package com.milavia.components.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import com.milavia.components.DataLayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The cache trim the main screen runs when it closes. */
@RunWith(RobolectricTestRunner.class)
public class CacheTrimTest {

    /**
     * Writes a 1 KB file of zeros, creating any missing parent directories first.
     */
    private static File write(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    @Test
    public void aSmallCacheAndTheOldFolderOfALaterVersionAreKept() throws Exception {
        Application app = DataLayer.start();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.10";
        // With external storage marked mounted and its root created, the external paths below can
        // be written to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        File upload = write(StoragePaths.getQiniuCacheDir(), "block");
        File saved = write(StoragePaths.getExternalJogaDir(), "saved.mp4");

        FileUtils.trimOldCache();

        assertTrue("a cache under its limit is left whole", upload.exists());
        assertTrue("1.2.10 is later than 1.2.7.0", saved.exists());
    }
}
