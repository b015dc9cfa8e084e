/*
 * Writes a 2400×1200 random-noise PNG to the cache directory and passes it through
 * ImageUtils.getFixboxPic with bounds of 1000×1000 and a 40 KB limit. It then checks the size and
 * the decoded dimensions of the returned file. A second call with a path to no file must return
 * null.
 */
package com.zenberel.fixboxclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * The picture attached to an order is scaled into the bounds, keeps its proportions and fits the
 * byte limit, in a new file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void fixboxPicKeepsBoundsAndSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Noise compresses badly, so the byte limit is only met by lowering quality and size.
        int[] pixels = new int[2400 * 1200];
        // A fixed seed makes the noise, and so the compressed sizes, the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // OR-ing in 0xFF000000 keeps every pixel fully opaque, so only the RGB bits are
            // random.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        File src = new File(context.getCacheDir(), "src.png");
        FileOutputStream out = new FileOutputStream(src);
        Bitmap.createBitmap(pixels, 2400, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        String path = ImageUtils.getFixboxPic(src.getAbsolutePath(), context, 1000, 1000, 40 * 1024);

        File result = new File(path);
        // The result must be a different file from the source.
        assertNotEquals(src, result);
        assertTrue(result.length() > 0 && result.length() <= 40 * 1024);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The 2400 px width is the side that limits the scale, so the result must be at most 1000
        // wide and, at 2:1, at most 500 high.
        assertTrue(options.outWidth <= 1000 && options.outHeight <= 1000);
        // 2400 / 1200 = 2, so a result such as 1000×500 rounds to 2, while a scale that distorts
        // the shape would not.
        assertEquals(2, Math.round((float) options.outWidth / options.outHeight));

        // The test never creates none.jpg, so this call takes the missing-file path.
        assertNull(ImageUtils.getFixboxPic(new File(context.getCacheDir(), "none.jpg").getAbsolutePath(), context, 1000, 1000, 40 * 1024));
    }
}
