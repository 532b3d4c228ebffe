package com.milavia.joga.manager;

import com.milavia.components.utils.StoragePaths;

/**
 * Where the profile editor keeps its picture files: the camera's photo, the cropped avatar and
 * the avatar compressed for upload.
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
        return StoragePaths.getAvatarDir() + "avatar.jpg";
    }

    public String getCompressedPath() {
        return StoragePaths.getAvatarDir() + "avatar_compressed.jpg";
    }
}
