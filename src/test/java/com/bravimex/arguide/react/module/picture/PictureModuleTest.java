/*
 * Checks PictureModule.compress on a folder. A large JPEG is re-encoded smaller in place and still
 * decodes, while a tiny PNG keeps its exact bytes and a non-image file keeps its size. Bad paths
 * reject with distinct codes. The compress helper blocks on the promise and turns either outcome
 * into a plain value, so the resolved path and the rejection codes are asserted the same way.
 */
package com.bravimex.arguide.react.module.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravimex.arguide.example.ReactHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode makes Bitmap.compress and BitmapFactory work on real pixels, which the size
 * and decode checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fills the bitmap with opaque random colours from a fixed seed, so each run writes the same
     * file. OR-ing 0xff000000 keeps alpha at full. Noise compresses poorly, which is what makes a
     * 1600x1200 JPEG at quality 95 large.
     */
    private static void writeImage(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 95, out);
        }
    }

    /**
     * Waits at most 30 seconds. A resolved promise returns its value, and a rejected one returns
     * the Rejection's code.
     */
    private static Object compress(PictureModule module, String path) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        module.compress(path, ReactHost.promise(result));
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // The cast assumes every failure arrives as a ReactHost.Rejection.
            return ((ReactHost.Rejection) e.getCause()).code;
        }
    }

    @Test
    public void largeImagesAreReEncodedSmallerInPlaceAndSmallOnesKept() throws Exception {
        PictureModule module = new ReactHost(RuntimeEnvironment.getApplication()).module("PictureModule");
        File dir = folder.newFolder("photos");
        File photo = new File(dir, "hall.jpg");
        writeImage(photo, 1600, 1200, Bitmap.CompressFormat.JPEG);
        File icon = new File(dir, "icon.png");
        writeImage(icon, 16, 16, Bitmap.CompressFormat.PNG);
        File note = new File(dir, "note.txt");
        // 80,000 zero bytes: a large file that is not an image and must come through unchanged.
        Files.write(note.toPath(), new byte[80_000]);
        long photoBefore = photo.length();
        byte[] iconBefore = Files.readAllBytes(icon.toPath());
        // Guards the premise that the photo is large; without it the shrink assertion below could
        // pass vacuously.
        assertTrue(photoBefore > 50 * 1024);

        assertEquals(dir.getPath(), compress(module, dir.getPath()));
        assertTrue(photo.length() < photoBefore);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, so a positive width shows the rewritten file
        // is still a readable image.
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertTrue(bounds.outWidth > 0);
        assertArrayEquals(iconBefore, Files.readAllBytes(icon.toPath()));
        assertEquals(80_000, note.length());
        // Exactly the three original entries remain, so nothing is written beside the images.
        assertEquals(3, dir.list().length);
    }

    @Test
    public void badFoldersAreRejectedByCode() throws Exception {
        PictureModule module = new ReactHost(RuntimeEnvironment.getApplication()).module("PictureModule");
        // Empty path gives -1, a missing folder gives -2, and a path that names a plain file gives
        // -3.
        assertEquals("-1", compress(module, ""));
        assertEquals("-2", compress(module, new File(folder.getRoot(), "missing").getPath()));
        assertEquals("-3", compress(module, folder.newFile("plain.jpg").getPath()));
    }
}
