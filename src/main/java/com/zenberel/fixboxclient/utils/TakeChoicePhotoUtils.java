/*
 * Picks a folder by the storage state, makes sure the folder exists, and names a new JPEG in it
 * after the current time in milliseconds.
 */
package com.zenberel.fixboxclient.utils;

import android.os.Environment;

import com.zenberel.fixboxclient.AppData;

import java.io.File;

/**
 * 拍照: the file a camera picture is written to.
 */
public class TakeChoicePhotoUtils {

    /**
     * A new file named by the current time, in the shared pictures folder when external storage is
     * mounted (the camera app must be able to write it), else in the app's files folder. Its folder
     * exists; the file itself is left to the camera.
     */
    public static File takePhoto() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : AppData.getContext().getFilesDir();
        // The result of mkdirs is ignored; it is also false when the folder already exists.
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
