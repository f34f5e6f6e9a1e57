/*
 * Small working replacement for the Luban image compression library (not served here), with the
 * members PictureModule calls: images larger than ignoreBy KB are decoded at a reduced size and
 * re-encoded (JPEG at quality 60, PNG as PNG) into the target folder under the renamed name; smaller
 * ones are left as they are.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int LONG_SIDE = 1280;

    private final List<String> paths = new ArrayList<>();
    private int ignoreByKb = 100;
    private String targetDir;
    private OnRenameListener renameListener;

    private Luban() {
    }

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(List<String> paths) {
        this.paths.addAll(paths);
        return this;
    }

    public Luban ignoreBy(int sizeKb) {
        this.ignoreByKb = sizeKb;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban setRenameListener(OnRenameListener listener) {
        this.renameListener = listener;
        return this;
    }

    /**
     * Compresses each loaded image and returns the resulting files, in load order.
     */
    public List<File> get() throws IOException {
        List<File> results = new ArrayList<>();
        for (String path : paths) {
            results.add(compress(new File(path)));
        }
        return results;
    }

    private File compress(File source) throws IOException {
        if (source.length() <= ignoreByKb * 1024L) return source;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + source);
        boolean png = source.getName().toLowerCase().endsWith(".png");
        int sample = Math.max(png ? 2 : 1, (int) Math.ceil(Math.max(bounds.outWidth, bounds.outHeight) / (double) LONG_SIDE));
        String name = renameListener != null ? renameListener.rename(source.getPath()) : source.getName();
        // Without a target folder this writes beside the source; Luban writes to a cache folder
        // from the context, which goes unused here.
        File target = new File(targetDir != null ? new File(targetDir) : source.getParentFile(), name);
        File temp = new File(target.getPath() + ".luban");
        // A larger sample halves the size again until the output is smaller than the source.
        for (; ; sample *= 2) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
            if (bitmap == null) throw new IOException("cannot decode " + source);
            try (FileOutputStream out = new FileOutputStream(temp)) {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, out);
            }
            int width = bitmap.getWidth();
            bitmap.recycle();
            if (temp.length() < source.length() || width <= 1) break;
        }
        if (target.exists() && !target.delete() || !temp.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
        return target;
    }
}
