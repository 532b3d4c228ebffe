/*
 * Queries the device media store for JPEG and PNG images, newest first by date taken, and turns
 * each row into a TRLocalImageEntry. loadImages drives the whole flow. It fills mImages from the
 * cursor, then groupByFolder builds an all-images folder plus one folder per bucket id. The
 * callback then receives either the folder list or onEmpty. The query runs on the calling thread,
 * so it is meant to be wrapped by LocalImageLoadTask or similar.
 */
package com.milavia.joga.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.milavia.components.entry.TRImageFolderEntry;
import com.milavia.components.entry.TRLocalImageEntry;
import com.milavia.joga.callback.ImageFolderCallback;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalImageLoader {
    private ArrayList<TRLocalImageEntry> mImages;
    private ImageFolderCallback mCallback;
    private Context mContext;

    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Column order here fixes the cursor indexes read in loadImages: 0 path, 1 MIME type, 2 bucket
     * id, 3 bucket name, 4 date taken.
     */
    private static final String[] PROJECTION = new String[] {
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
    };
    /**
     * Selection arguments bound in order to the three placeholders of the mime_type filter in
     * loadImages.
     */
    private static final String[] MIME_TYPES = new String[] {
            "image/jpeg", "image/png", "image/jpeg"
    };

    LocalImageLoader(Context context, ImageFolderCallback callback) {
        mContext = context;
        mCallback = callback;
        mImages = new ArrayList<>();
    }

    void loadImages() {
        Cursor cursor = mContext.getContentResolver().query(IMAGE_URI, PROJECTION,
                "mime_type=? or mime_type=? or mime_type=?", MIME_TYPES,
                MediaStore.Images.Media.DATE_TAKEN + " desc");
        // When the resolver returns a null cursor, neither onFoldersLoaded nor onEmpty is called.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(0);
                String imageType = cursor.getString(1);
                int folderId = cursor.getInt(2);
                String folderName = cursor.getString(3);
                long imageTime = cursor.getLong(4);

                TRLocalImageEntry image = new TRLocalImageEntry();
                image.setImagePath(imagePath);
                image.setImageMime(imageType);
                image.setImageFolderId(folderId);
                image.setImageFolderName(folderName);
                image.setImageDateToken(imageTime);

                mImages.add(image);
            }

            cursor.close();

            if (mCallback != null) {
                List<TRImageFolderEntry> folders = groupByFolder(mImages);
                // groupByFolder returns null when no rows were read, so an empty query ends in
                // onEmpty.
                if (folders != null && folders.size() > 0) {
                    mCallback.onFoldersLoaded(folders);
                } else {
                    mCallback.onEmpty();
                }
            }
        }
    }

    /**
     * Because rows arrive sorted newest first, images.get(0) is the newest image and becomes the
     * cover of the all-images folder; likewise each bucket's cover is its first-seen, and so
     * newest, image.
     */
    private  List<TRImageFolderEntry> groupByFolder(ArrayList<TRLocalImageEntry> images) {
        if (images.isEmpty()) {
            return null;
        }

        final int count = images.size();

        Map<Integer, TRImageFolderEntry> folderMap = new HashMap<>(10);

        // 所有的图片
        TRImageFolderEntry defaultFolder = new TRImageFolderEntry(-1, mContext.getString(R.string.a9), images.get(0).getImagePath(), images, true);
        // The all-images folder uses key -1, holds the full images list and is flagged true, while
        // bucket folders are flagged false.
        folderMap.put(-1, defaultFolder);

        for (int i = 0; i < count; i++) {
            int folderId = images.get(i).getImageFolderId();
            TRImageFolderEntry folder = folderMap.get(folderId);

            // A bucket id seen for the first time gets a new folder with its name and that image
            // as cover; later images with the same id are appended to the same folder.
            if (folder == null) {
                folder = new TRImageFolderEntry(folderId, images.get(i).getImageFolderName(), images.get(i).getImagePath(), new ArrayList<TRLocalImageEntry>(), false);
            }

            ArrayList<TRLocalImageEntry> imageList = folder.getImageList();
            imageList.add(images.get(i));
            folder.setImageList(imageList);
            folderMap.put(folderId, folder);
        }

        List<TRImageFolderEntry> folders = new ArrayList<>();
        // HashMap does not keep insertion order, so the all-images folder is not guaranteed to be
        // first; with buckets 5 and 7 plus -1, the three folders may come back in any order.
        for (Integer id : folderMap.keySet()) {
            folders.add(folderMap.get(id));
        }

        return folders;
    }
}
