package com.milavia.joga.manager;

import com.milavia.components.utils.StoragePaths;

/**
 * Where the profile editor keeps the new avatar: the crop writes it, the editor shows it, and the
 * Me tab uploads it (the upload compresses a copy of its own). The three names are one file.
 */
public class UserSession2 {
    private static final UserSession2 instance = new UserSession2();

    public static UserSession2 getInstance() {
        return instance;
    }

    public String getPhotoPath() {
        return StoragePaths.getAvatarDir() + "photo.jpg";
    }

    public String getAvatarPath() {
        return getPhotoPath();
    }

    public String getCompressedPath() {
        return getPhotoPath();
    }
}
