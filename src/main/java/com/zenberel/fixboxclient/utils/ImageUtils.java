/*
 * Scales pictures while decoding them, so a large picture is not decoded at full size. decode
 * first reads only the bounds, then picks a power-of-two sample and finishes with an exact scale.
 * getFixboxPic and getimage both go through decode. getFixboxPic then re-encodes the picture as
 * JPEG, lowering quality and then size until the bytes fit, and writes them to a new file.
 * bitmapToDrawable wraps a bitmap with the application's resources.
 */
package com.zenberel.fixboxclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.zenberel.fixboxclient.AppData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理: scaled and compressed copies of pictures.
 */
public class ImageUtils {
    /**
     * Bounds of the thumbnails of the picture grid.
     */
    private static final int THUMB_SIZE = 240;

    /**
     * Writes a copy of the picture at srcPath scaled within maxWidth x maxHeight and compressed as
     * JPEG to at most maxBytes (lower quality first, then half size) into a new file of the app's
     * pictures folder (external, else internal). Answers its path, or null when the picture cannot
     * be read or written.
     */
    public static String getFixboxPic(String srcPath, Context context, int maxWidth, int maxHeight, int maxBytes) {
        Bitmap bitmap = decode(srcPath, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        // Example: 300 KB at quality 90 with a 100 KB limit retries at 80, 70 and on down to 10.
        // Only then is the bitmap halved, and every later pass keeps quality 10.
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes) {
            if (quality > 10) {
                quality -= 10;
            } else if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            } else {
                // Once either side is down to 1 px and the bytes still do not fit, the method
                // gives up with null instead of looping.
                return null;
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try {
            // createTempFile adds a unique part to the name, so earlier pictures are not
            // overwritten.
            File file = File.createTempFile("fixbox_", ".jpg", dir);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                out.writeTo(fos);
            } finally {
                fos.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A small copy of the picture at path for a thumbnail, or null when it cannot be read.
     */
    public static Bitmap getimage(String path) {
        return decode(path, THUMB_SIZE, THUMB_SIZE);
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(AppData.getContext().getResources(), bitmap);
    }

    /**
     * Decodes the picture at path scaled (keeping its proportions) to fit maxWidth x maxHeight: a
     * power-of-two sample size while the sampled picture still covers the bounds, then an exact
     * scale. Null when it is no picture.
     */
    private static Bitmap decode(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Capped at 1, so small pictures are never enlarged. Example: a 4000x3000 picture into
        // 1000x1000 gives scale 0.25.
        float scale = Math.min(1f, Math.min((float) maxWidth / options.outWidth, (float) maxHeight / options.outHeight));
        options.inSampleSize = 1;
        // The sample doubles while the next step would still leave at least the target size. With
        // scale 0.25 it goes 1, 2, 4 and stops, because 4 * 2 * 0.25 = 2 > 1, so the picture
        // decodes at 1000x750.
        while (options.inSampleSize * 2 * scale <= 1) {
            options.inSampleSize *= 2;
        }
        // The targets are truncated but kept at 1 px or more, so a very thin picture never gets a
        // zero side.
        int width = Math.max(1, (int) (options.outWidth * scale));
        int height = Math.max(1, (int) (options.outHeight * scale));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Runs only when the sampled bitmap is still larger than the target. Example: 3000x3000
        // into 1000x1000 samples by 2 to 1500x1500 and is then scaled to 1000x1000.
        if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }
}
