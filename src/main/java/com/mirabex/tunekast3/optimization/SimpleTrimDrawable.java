/*
 * Shrinks an image to the smallest rectangle holding every pixel that differs from its top-left
 * pixel, then draws it at full size by placing that crop at its original offset over a rectangle
 * filled with the top-left color. build scans and crops a decoded bitmap. save writes the crop as
 * image.png, and its offset, size and color to fields.properties, in one folder; load reads that
 * folder back. loadSimpleTrimDrawable joins these into a disk cache keyed by file name: it reuses
 * the saved folder only when the MD5 recorded in shared preferences equals the one passed in, and
 * otherwise fetches, builds, saves and records the image.
 */
package com.mirabex.tunekast3.optimization;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import java.util.Properties;

public class SimpleTrimDrawable extends BitmapDrawable {

	/**
	 * Offset in unscaled source pixels at which the cropped bitmap is drawn; it equals the left
	 * and top edge of the crop in the source image.
	 */
	private int startX;
	private int startY;
	/**
	 * Reported as the intrinsic size and filled with backgroundColor in draw; build sets it to the
	 * source size scaled for the display metrics, not to the crop size.
	 */
	private int width;
	private int height;
	/**
	 * ARGB value of the source's top-left pixel, held as a signed int: opaque colors (alpha 0xFF)
	 * are negative, and save and load write and parse them with their minus sign.
	 */
	private int backgroundColor;


	private static final String FIELDS_FILENAME = "fields.properties";
	private static final String IMAGE_FILENAME = "image.png";

	private static final String WIDTH_KEY = "width";
	private static final String HEIGHT_KEY = "height";
	private static final String STARTX_KEY = "startx";
	private static final String STARTY_KEY = "starty";
	private static final String COLOR_KEY = "color";

	/**
	 * Returns null unless the folder, both files, a decodable image and all five fields as
	 * non-empty integers are present. A read or parse failure is logged and also yields null, so
	 * callers can treat null as a cache miss.
	 */
	public static SimpleTrimDrawable load(Resources resources,
			File rootOfLoadableDrawable) {

		SimpleTrimDrawable drawable = null;

		File imageFile = new File(rootOfLoadableDrawable, IMAGE_FILENAME);
		File fieldsFile = new File(rootOfLoadableDrawable, FIELDS_FILENAME);

		if (rootOfLoadableDrawable.exists() && imageFile.exists()
				&& fieldsFile.exists()) {
			// load bitmap
			Bitmap bitmap = BitmapFactory.decodeFile(imageFile
					.getAbsolutePath());
			if (null != bitmap) {
				// load fields
				Properties properties = new Properties();
				try {
					FileInputStream inputStream = new FileInputStream(fieldsFile);
					try {
						properties.load(inputStream);

						String width = properties.getProperty(WIDTH_KEY, "");
						String height = properties.getProperty(HEIGHT_KEY, "");
						String startX = properties.getProperty(STARTX_KEY, "");
						String startY = properties.getProperty(STARTY_KEY, "");
						String color = properties.getProperty(COLOR_KEY, "");

						// A fields file that is empty or cut short lacks a key and yields no
						// drawable.
						if (StringUtils.isNotEmpty(height)
								&& StringUtils.isNotEmpty(width)
								&& StringUtils.isNotEmpty(startX)
								&& StringUtils.isNotEmpty(startY)
								&& StringUtils.isNotEmpty(color)) {
							try {
								int w = Integer.parseInt(width);
								int h = Integer.parseInt(height);
								int x = Integer.parseInt(startX);
								int y = Integer.parseInt(startY);
								int c = Integer.parseInt(color);

								drawable = new SimpleTrimDrawable(resources,
										bitmap, x, y, w, h, c);

							} catch (Exception e) {
								LogFactory.get().w(SimpleTrimDrawable.class,
										"can't parse fields", e);
							}
						}

					} finally {
						try {
							inputStream.close();
						} catch (IOException e) {
							LogFactory.get().w(SimpleTrimDrawable.class,
									"can't close input stream", e);
						}
					}
				} catch (IOException e) {
					LogFactory.get().w(SimpleTrimDrawable.class,
							"can't load properies", e);
				}
			}
		}

		return drawable;
	}

	/**
	 * Needs a source with at least one pixel, since pixels[0] is read as the background. Each row
	 * is scanned left to right. A row with any differing pixel lowers startX to its first such x,
	 * raises endX past its last one and moves endY below the row; the first such row sets startY.
	 * Example: a 10x10 white image with a red block on x 3..5 and rows 2..4 gives startX 3, endX
	 * 6, startY 2 and endY 5, so the crop is 3x3.
	 */
	public static SimpleTrimDrawable build(Resources resources, Bitmap source,
			Bitmap.Config config) {

		int[] pixels = new int[source.getWidth() * source.getHeight()];
		source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(),
				source.getHeight());
		int color = pixels[0];

		// The minimums start at the full size and the maximums at 0, so the first differing pixel
		// sets both bounds.
		int startX = source.getWidth();
		int startY = source.getHeight();

		int endX = 0;
		int endY = 0;

		int counter = 0;

		boolean firstY = false;

		for (int y = 0; y < source.getHeight(); y++) {

			boolean firstXatY = false;

			for (int x = 0; x < source.getWidth(); x++) {

				int c = pixels[counter++];

				if (c != color) {

					if (!firstXatY) {
						firstXatY = true;
						startX = Math.min(startX, x);
					}

					endX = Math.max(endX, x + 1);
				}
			}

			if (firstXatY) {
				if (!firstY) {
					firstY = true;
					startY = y;
				}

				endY = y + 1;
			}
		}

		// uniform image fix (no pixels differ from the background)
		if (endX < startX) {
			// With no differing pixel the bounds stay at start = size and end = 0. Resetting them
			// to a 1x1 crop at the origin keeps the sizes passed to createBitmap positive.
			startX = 0;
			endX = 1;
		}

		if (endY < startY) {
			startY = 0;
			endY = 1;
		}

		LogFactory.get().i(SimpleTrimDrawable.class,
				"-------------------------------------");

		LogFactory.get().i(SimpleTrimDrawable.class,
				"size = " + source.getWidth() + "x" + source.getHeight());
		LogFactory.get().i(SimpleTrimDrawable.class, "startX = " + startX);
		LogFactory.get().i(SimpleTrimDrawable.class, "endX = " + endX);
		LogFactory.get().i(SimpleTrimDrawable.class, "startY = " + startY);
		LogFactory.get().i(SimpleTrimDrawable.class, "endY = " + endY);

		// Counts 2 bytes per pixel for ARGB_4444 and 4 otherwise, and is used only for the log.
		// Example: a 100x100 source is 40000 bytes and a 50x40 crop is 8000 bytes, so the log
		// shows profit = 100 - 20 = 80%.
		int memoryOfOriginal = source.getHeight()
				* source.getWidth()
				* (config == Bitmap.Config.ARGB_4444 ? 2 : 4); // bytes
		int memoryOfTrimed = (endX - startX)
				* (endY - startY)
				* (config == Bitmap.Config.ARGB_4444 ? 2 : 4);

		LogFactory.get().i(SimpleTrimDrawable.class,
				"memoryOfOriginal = " + memoryOfOriginal);
		LogFactory.get().i(SimpleTrimDrawable.class,
				"memoryOfTrimmed = " + memoryOfTrimed);
		LogFactory.get().i(
				SimpleTrimDrawable.class,
				"profit = "
						+ (100 - (int) (memoryOfTrimed / (double) memoryOfOriginal * 100))
						+ "%");

		System.gc();

		// The intrinsic size is scaled for the display density, while the crop and its offset stay
		// in unscaled source pixels.
		int width = source.getScaledWidth(resources.getDisplayMetrics());
		int height = source.getScaledHeight(resources.getDisplayMetrics());


		// creating trimed bitmap
		{
			// The crop is copied into a bitmap of its own, so the caller may recycle source once
			// this returns, as loadSimpleTrimDrawable does.
			Bitmap trimedBitmap = Bitmap.createBitmap(endX - startX, endY
					- startY, config);

			// draw without scale
			{
				Canvas canvas = new Canvas(trimedBitmap);
				Rect src = new Rect(startX, startY, endX, endY);
				Rect dst = new Rect(0, 0, endX - startX, endY - startY);
				Paint paint = null;
				canvas.drawBitmap(source, src, dst, paint);
			}

			return new SimpleTrimDrawable(resources, trimedBitmap, startX,
					startY, width, height, color);
		}
	}

	/**
	 * Expects a bitmap that is already cropped; the offset, intrinsic size and color must describe
	 * where it sits in the full image, as build and load supply them.
	 */
	public SimpleTrimDrawable(Resources resources,
			Bitmap trimedBitmap, int startX,
			int startY, int width, int height, int backgroundColor) {

		super(resources, trimedBitmap);

		this.startX = startX;
		this.startY = startY;
		this.backgroundColor = backgroundColor;
		this.width = width;
		this.height = height;
	}

	/**
	 * Does nothing if the folder is missing. Old files are deleted first. The image and the fields
	 * are then written with separate logged failures, so a failed step can leave an incomplete
	 * folder; load returns null when either file is absent or unusable.
	 */
	public void save(File rootOfLoadableDrawable) {

		File imageFile = new File(rootOfLoadableDrawable, IMAGE_FILENAME);
		File fieldsFile = new File(rootOfLoadableDrawable, FIELDS_FILENAME);

		if (rootOfLoadableDrawable.exists()) {

			if (imageFile.exists()) {
				imageFile.delete();
			}

			if (fieldsFile.exists()) {
				fieldsFile.delete();
			}

			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(imageFile);
				try {

					// PNG is lossless, so the saved crop keeps its exact pixels.
					getBitmap().compress(Bitmap.CompressFormat.PNG, 100,
							outputStream);
				} finally {
					outputStream.close();
				}
			} catch (IOException e) {
				LogFactory.get().e(SimpleTrimDrawable.class,
						"can't save image", e);
			}

			Properties properties = new Properties();
			properties.put(WIDTH_KEY, Integer.toString(width));
			properties.put(HEIGHT_KEY, Integer.toString(height));
			properties.put(STARTX_KEY, Integer.toString(startX));
			properties.put(STARTY_KEY, Integer.toString(startY));
			properties.put(COLOR_KEY, Integer.toString(backgroundColor));

			try {
				FileOutputStream outputStream2 = new FileOutputStream(
						fieldsFile);
				try {
					properties.store(outputStream2, "");
				} finally {
					outputStream2.close();
				}
			} catch (IOException e) {
				LogFactory.get().e(SimpleTrimDrawable.class,
						"can't save fields", e);
			}
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	/**
	 * Bounds set on the drawable are not read here: the background rectangle and the crop are both
	 * placed relative to the canvas origin.
	 */
	@Override
	public void draw(Canvas canvas) {

		{
			Paint paint = new Paint();
			paint.setColor(backgroundColor);
			Rect dst = new Rect(0, 0, width, height);
			canvas.drawRect(dst, paint);
		}

		// draw without scale
		{

			int h = getBitmap().getHeight();
			int w = getBitmap().getWidth();
			Rect src = new Rect(0, 0, w, h);
			// The destination has the crop's own size, shifted by startX and startY, so the bitmap
			// lands unscaled at its position in the source, using the paint that BitmapDrawable
			// keeps.
			Rect dst = new Rect(startX, startY, startX + w, startY + h);
			canvas.drawBitmap(getBitmap(), src, dst, getPaint());
		}
	}

	/**
	 * Returns null when the loader or the decoder yields null. A stored MD5 equal to md5 counts as
	 * a cache hit; a hit whose folder fails to load falls through to a fresh build.
	 */
	public static SimpleTrimDrawable loadSimpleTrimDrawable(Context context,
			String urlString, String filename, String md5, ImageLoader imageLoader, ImageDecoder imageDecoder) {

		SimpleTrimDrawable[] drawable = new SimpleTrimDrawable[1];

		// Maps each filename to the MD5 of the image cached under it; the default marks a name
		// with no entry, so a hit needs a recorded MD5.
		SharedPreferences shared = context.getSharedPreferences(
				"cachedDrawablesMD5", Context.MODE_PRIVATE);

		// Each filename gets its own folder under cachedDrawables in the app's external files
		// directory; creating it here lets save's exists check pass.
		File cachedRoot = new File(context.getExternalFilesDir(""),
				"cachedDrawables");
		cachedRoot.mkdirs();

		File drawableFolder = new File(cachedRoot, filename);
		drawableFolder.mkdirs();

		if (StringUtils.equals(
				shared.getString(filename, "<nomd5>"), md5)) {
			drawable[0] = SimpleTrimDrawable.load(
					context.getResources(), drawableFolder);

		}

		if (drawable[0] == null) { // create, because not in cache

			ImageLoader.ImageLoaderResult result = imageLoader.loadImage(urlString, filename, md5, true);

			if (result != null) {

				// Decoding to ARGB_8888 and building with the same config gives 4 bytes per pixel
				// for both the scan and the crop.
				Bitmap bitmap = imageDecoder.decode(result.getRawImage(), false,
						false, Bitmap.Config.ARGB_8888);

				if (bitmap != null) {

					drawable[0] = SimpleTrimDrawable.build(context.getResources(),
							bitmap, Bitmap.Config.ARGB_8888);

					// free native memory
					bitmap.recycle();
					System.gc(); 

					// save files locally
					drawable[0].save(drawableFolder);

					// Recorded after save returns. Since save logs failures instead of throwing,
					// an entry can point to a folder that fails to load; the null check above then
					// turns that into a rebuild. commit writes synchronously.
					shared.edit().putString(filename, md5).commit();
				}
			}
		}

		return drawable[0];

	}

}
