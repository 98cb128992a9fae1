/*
 * Stores a wide image with fewer pixels by collapsing each run of identical neighbouring columns
 * into a single column, and expands it again when drawn. build hashes the columns and writes a
 * narrower bitmap plus an int map describing each run. draw walks that map to paint every run back
 * at its original width, scaled to the bounds. save and load persist the narrow bitmap as a PNG,
 * with the map and original width in a properties file. loadSimpleHorizontalCompressionDrawable
 * uses these files as a cache keyed by file name and checksum, and fetches and builds only on a
 * miss.
 */
package com.mirabex.tunekast3.optimization;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.axhive.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

public class SimpleHorizontalCompressionDrawable
        extends BitmapDrawable {

    /**
     * bitmap is the compressed image and sourceBitmapWidth the original width; the height is taken
     * from the compressed bitmap because only the width is reduced.
     */
    public SimpleHorizontalCompressionDrawable(Resources res, Bitmap bitmap, int[] map, int sourceBitmapWidth) {
        super(res, bitmap);
        this.map = map;
        this.sourceBitmapWidth = sourceBitmapWidth;
        this.sourceBitmapHeight = bitmap.getHeight();
    }

    private static final String FIELDS_FILENAME = "fields.properties";
    private static final String IMAGE_FILENAME = "image.png";

    private static final String WIDTH_KEY = "width";
    private static final String MAP_KEY = "map";

    /**
     * Returns null when the directory or either file is missing, the PNG cannot be decoded, a
     * property is empty or any number fails to parse. For example, width=5 with map=-3,2,0
     * rebuilds a drawable that paints a 3-column bitmap across 5 columns.
     */
    public static SimpleHorizontalCompressionDrawable load(Resources res, File dir) {
        File imageFile = new File(dir, IMAGE_FILENAME);
        File fieldsFile = new File(dir, FIELDS_FILENAME);
        if (!dir.exists() || !imageFile.exists() || !fieldsFile.exists()) {
            return null;
        }
        Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        if (image == null) {
            return null;
        }
        Properties fields = new Properties();
        try {
            // The return inside the try still runs the finally block, so the stream is closed on
            // success as well as on failure.
            FileInputStream inputStream = new FileInputStream(fieldsFile);
            try {
                fields.load(inputStream);
                String mapStr = fields.getProperty(MAP_KEY, "");
                String widthStr = fields.getProperty(WIDTH_KEY, "");
                if (!StringUtils.isNotEmpty(mapStr) || !StringUtils.isNotEmpty(widthStr)) {
                    return null;
                }
                try {
                    int width = Integer.parseInt(widthStr);
                    String[] mapElements = mapStr.split(",");
                    int[] map = new int[mapElements.length];
                    for (int i = 0; i < map.length; i++) {
                        map[i] = Integer.parseInt(mapElements[i]);
                    }
                    return new SimpleHorizontalCompressionDrawable(res, image, map, width);
                } catch (Exception e) {
                    LogFactory.get().w(SimpleHorizontalCompressionDrawable.class, "can't parse fields", e);
                }
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogFactory.get().w(SimpleHorizontalCompressionDrawable.class, "can't close input stream", e);
                }
            }
        } catch (IOException e) {
            LogFactory.get().w(SimpleHorizontalCompressionDrawable.class, "can't load properies", e);
        }
        return null;
    }

    public void save(File dir) {
        File imageFile = new File(dir, IMAGE_FILENAME);
        File fieldsFile = new File(dir, FIELDS_FILENAME);
        // Writes nothing when the directory does not exist;
        // loadSimpleHorizontalCompressionDrawable creates it before saving.
        if (!dir.exists()) {
            return;
        }
        // Both old files are removed before either is written. If a write then fails partway, load
        // meets a missing or unreadable file and returns null instead of pairing old and new data.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        if (fieldsFile.exists()) {
            fieldsFile.delete();
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                // PNG is lossless, so the quality value has no effect, and load gets back exactly
                // the columns the map refers to.
                getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            LogFactory.get().e(SimpleHorizontalCompressionDrawable.class, "can't save image", e);
        }

        Properties fields = new Properties();
        fields.put(WIDTH_KEY, Integer.toString(sourceBitmapWidth));
        // Joined with commas in index order, the form load splits on; [-3, 2, 0] becomes "-3,2,0".
        StringBuilder mapBuilder = new StringBuilder();
        for (int i = 0; i < map.length; i++) {
            mapBuilder.append(Integer.toString(map[i]));
            if (i < map.length - 1) {
                mapBuilder.append(",");
            }
        }
        fields.put(MAP_KEY, mapBuilder.toString());
        try {
            FileOutputStream outputStream = new FileOutputStream(fieldsFile);
            try {
                fields.store(outputStream, "");
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            LogFactory.get().e(SimpleHorizontalCompressionDrawable.class, "can't save fields", e);
        }

    }

    /**
     * Expects a bitmap at least one column wide. The input is only read, so the caller still owns
     * it and may recycle it afterwards; the output bitmap uses the given config.
     */
    public static SimpleHorizontalCompressionDrawable build(Bitmap bitmap, Resources res, Bitmap.Config config) {

        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // Hash every column so identical neighbouring columns can be collapsed
        int[] columnsHashes = new int[w];
        Arrays.fill(columnsHashes, 0);
        int x;
        int y;
        // Each column hash folds its pixels top to bottom as hash * 13 + pixel, with int overflow
        // wrapping. Columns count as identical whenever their hashes match; the pixels are not
        // compared again.
        final int multiplier = 13;
        int i = 0;
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                columnsHashes[x] = columnsHashes[x] * multiplier + pixels[i++];
            }
        }
        // Drops the w*h pixel array and requests a collection before the compressed bitmap is
        // allocated.
        pixels = null;

        System.gc();

        // This first pass only measures the output width. It walks the same run boundaries as the
        // drawing pass below so the bitmap and map are sized exactly, which means the two loops
        // must stay in step.
        int compressedWidth = 0;
        // Tells whether the column before index belongs to a run of equal columns; for a
        // one-column image it is false, giving a single distinct run.
        boolean lastHashEquals = w > 1 && columnsHashes[1] == columnsHashes[0];
        int lastStart = 0;
        int index = 1;
        while (index <= w) {
            // A run boundary is where this flag changes or the end is reached; at index == w the
            // flag is always false.
            boolean nowHashEquals = index > 0 && index < w && columnsHashes[index - 1] == columnsHashes[index];
            if (nowHashEquals != lastHashEquals || index == w) {
                // A distinct run ends where an equal run begins: columns lastStart to index-2 are
                // kept, and column index-1 becomes the first of the equal run.
                if (nowHashEquals) {
                    compressedWidth += (index - lastStart - 1);
                    lastStart = index - 1;
                } else if (index == w && !lastHashEquals) {
                    // a trailing run of distinct columns is copied as is, like the runs before it
                    compressedWidth += (index - lastStart);
                } else {
                    // An equal run costs one output column however long it was.
                    compressedWidth += 1;
                    lastStart = index;
                }
                lastHashEquals = nowHashEquals;
            }
            index++;
        }

        Bitmap compessedBitmap = Bitmap.createBitmap(compressedWidth, h, config);
        int[] map = new int[compressedWidth];
        Arrays.fill(map, 0);
        Canvas canvas = new Canvas(compessedBitmap);

        // For columns A A A B C the walk finds an equal run of three, then the distinct run B C,
        // giving output width 3 and map [-3, 2, 0]. map[2] keeps its 0 and is never read, because
        // draw jumps x from 1 by 2.
        int compressedX = 0;
        lastHashEquals = w > 1 && columnsHashes[1] == columnsHashes[0];
        lastStart = 0;
        index = 1;

        // map entries: positive = count of distinct columns copied as is, negative = one column stretched to that width
        while (index <= w) {
            boolean nowHashEquals = index > 0 && index < w && columnsHashes[index - 1] == columnsHashes[index];
            if (nowHashEquals != lastHashEquals || index == w) {
                if (nowHashEquals) {
                    canvas.drawBitmap(bitmap, new Rect(lastStart, 0, index - 1, h), new Rect(compressedX, 0, compressedX + (index - lastStart - 1), h),
                            null);
                    // For A A B B the distinct run before the second pair is empty, so a 0 is
                    // written here without advancing compressedX. That pair's -2 then overwrites
                    // the same slot, giving [-2, -2].
                    map[compressedX] = index - lastStart - 1;

                    compressedX += (index - lastStart - 1);
                    lastStart = index - 1;
                } else if (index == w && !lastHashEquals) {
                    // a trailing run of distinct columns is copied as is, like the runs before it
                    canvas.drawBitmap(bitmap, new Rect(lastStart, 0, index, h), new Rect(compressedX, 0, compressedX + (index - lastStart), h),
                            null);
                    map[compressedX] = index - lastStart;
                    compressedX += (index - lastStart);
                } else {
                    // Copies only the first column of the equal run, since all its columns hash
                    // alike, and records the run's original width as a negative count.
                    canvas.drawBitmap(bitmap, new Rect(lastStart, 0, lastStart + 1, h), new Rect(compressedX, 0, compressedX + 1, h), null);
                    map[compressedX] = -(index - lastStart);
                    compressedX += 1;
                    lastStart = index;
                }
                lastHashEquals = nowHashEquals;
            }

            index++;
        }

        System.gc();
        SimpleHorizontalCompressionDrawable result = new SimpleHorizontalCompressionDrawable(res, compessedBitmap, map, w);
        // Bytes per pixel is 2 for ARGB_4444 and 4 otherwise; a 100-column image compressed to 25
        // columns logs a profit of 75%.
        int memoryOfOriginal = w * h * (config == Bitmap.Config.ARGB_4444 ? 2 : 4);
        int memoryNow = compressedWidth * h * (config == Bitmap.Config.ARGB_4444 ? 2 : 4);
        LogFactory.get().i(SimpleHorizontalCompressionDrawable.class, "-------------------------------------");
        LogFactory.get().i(SimpleHorizontalCompressionDrawable.class, "size = " + w + "x" + h);
        LogFactory.get().i(SimpleHorizontalCompressionDrawable.class, "memoryOfOriginal = " + memoryOfOriginal);
        LogFactory.get().i(SimpleHorizontalCompressionDrawable.class, "memoryNow = " + memoryNow);
        LogFactory.get().i(SimpleHorizontalCompressionDrawable.class, "profit = " + (100 - (int) ((double) memoryNow / (double) memoryOfOriginal * 100)) + "%");
        return result;
    }

    private int[] map;
    private int sourceBitmapWidth;
    private int sourceBitmapHeight;

    @Override
    public int getIntrinsicHeight() {
        return sourceBitmapHeight;
    }

    /**
     * Reports the original size so layouts measure the image as it was before compression.
     */
    @Override
    public int getIntrinsicWidth() {
        return sourceBitmapWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        Rect bounds = getBounds();
        canvas.translate(bounds.left, bounds.top);
        // Scaling maps original-size coordinates onto the bounds, so the loop below works in
        // source pixels.
        canvas.scale((float) bounds.width() / (float) sourceBitmapWidth, (float) bounds.height() / (float) sourceBitmapHeight);

        int x;
        int originalX = 0;
        // x steps through the compressed bitmap while originalX tracks the matching position in
        // the original width, advancing by the width each entry covers. For [-3, 2, 0], column 0
        // fills 0 to 3, columns 1 and 2 fill 3 to 5, and map[2] is skipped.
        for (x = 0; x < map.length; ) {
            int mapValue = map[x];
            if (mapValue < 0) {
                // Draws with the drawable's own paint, so alpha and color filter set on the
                // drawable apply.
                canvas.drawBitmap(getBitmap(), new Rect(x, 0, x + 1, sourceBitmapHeight), new Rect(originalX, 0, originalX + (-mapValue), sourceBitmapHeight),
                       getPaint());
                x++;
                originalX += -mapValue;
            } else {
                canvas.drawBitmap(getBitmap(), new Rect(x, 0, x + mapValue, sourceBitmapHeight), new Rect(originalX, 0, originalX + mapValue, sourceBitmapHeight),
                        getPaint());
                x += mapValue;
                originalX += mapValue;
            }
        }

        canvas.restore();
    }

    /**
     * Uses the cached build only when the checksum stored under fileName equals md5. Otherwise, or
     * when the cached files fail to load, it fetches the image through imageLoader, builds, saves
     * and records md5. Returns null if the loader returns null.
     */
    public static SimpleHorizontalCompressionDrawable loadSimpleHorizontalCompressionDrawable(Context context, String urlString, String fileName, String md5, ImageLoader imageLoader,
                                                                    ImageDecoder imageDecoder) {
        SimpleHorizontalCompressionDrawable result = null;
        // The default "<nomd5>" makes a file with no stored checksum count as a cache miss.
        SharedPreferences preferences = context.getSharedPreferences("cachedDrawablesMD5", Context.MODE_PRIVATE);
        // Each fileName gets its own subdirectory under the app's external files directory,
        // created here so save finds it.
        File baseDir = new File(context.getExternalFilesDir(""), "cachedDrawables");
        baseDir.mkdirs();
        File cacheDir = new File(baseDir, fileName);
        cacheDir.mkdirs();
        if (StringUtils.equals(preferences.getString(fileName, "<nomd5>"), md5)) {
            result = SimpleHorizontalCompressionDrawable.load(context.getResources(), cacheDir);
        }
        if (result == null) {
            ImageLoader.ImageLoaderResult imageLoaderResult = imageLoader.loadImage(urlString, fileName, md5, true);
            if (imageLoaderResult != null) {
                Bitmap bm = imageDecoder.decode(imageLoaderResult.getRawImage(), false, false, Bitmap.Config.ARGB_8888);
                result = SimpleHorizontalCompressionDrawable.build(bm, context.getResources(), Bitmap.Config.ARGB_8888);
                // The source bitmap is recycled only after build has copied the needed columns
                // into the compressed bitmap.
                bm.recycle();
                System.gc();
                result.save(cacheDir);
                // The checksum is recorded after save. Because save logs errors instead of
                // throwing, it is recorded even if writing failed; the next call then falls back
                // to fetching when load returns null. commit writes synchronously.
                preferences.edit().putString(fileName, md5).commit();
            }
        }
        return result;
    }

}
