/*
 * Decodes image files at a reduced size by choosing a power-of-two sample size from dimensions
 * read in a bounds-only pass, captures a view into a bitmap, builds timestamped image file names,
 * reads EXIF rotation, and builds a dialog that shows an image fitted to the screen.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.media.ExifInterface;

import au.com.alrirex.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class ImageUtil {

	public enum ImageFormat {
		PNG,
		JPG;
	}

	/**
	 * Returns null if the bounds can't be read or decoding fails. The result is not scaled
	 * further, so its longest side may be up to twice maxImageSize.
	 */
	public static Bitmap decodeScaledBitmap(String filePath, int maxImageSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the dimensions are filled in and no pixels are
		// allocated; the returned bitmap is discarded.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

		int outWidth = options.outWidth;
		int outHeight = options.outHeight;

		if (outHeight == 0|| outWidth == 0) {
			LogUtil.logDebug("ImageUtil", "imageHeight or Width 0");
			return null;
		}

		int iMax = Math.max(outHeight, outWidth);

		int sampleSize = 1;
		if (iMax > maxImageSize) {
			LogUtil.logDebug("ImageUtil", "outWH : " + outWidth + " : " + outHeight + " path : " + filePath + " exists : " + (new File(filePath)).exists());
			// Doubles while the longest side would still exceed twice the limit: 4000 px with a
			// limit of 1000 goes 1 to 2, where 2000 is not above 2000, so it decodes at about 2000
			// px.
			while ((iMax / (float) sampleSize) > maxImageSize * 2.0f) {
				sampleSize = sampleSize * 2;
			}
		}

		options = new BitmapFactory.Options();
		LogUtil.logDebug("ImageUtil", "scale : " + (maxImageSize / (float)iMax) + " sampleSize : " + sampleSize);
		options.inSampleSize = sampleSize;
		bitmap = BitmapFactory.decodeFile(filePath, options);
		// decodeFile can still return null for a file whose bounds were readable.
		if (bitmap == null) {
			return null;
		}
		LogUtil.logDebugFormat("ImageUtil", "output image : w %d h %d", bitmap.getWidth(), bitmap.getHeight());
		return bitmap;
	}

	/**
	 * Fits within the box while keeping the aspect ratio. The result may still be up to about
	 * twice the fitted size, and it is null if decoding fails.
	 */
	public static Bitmap decodeFittedBitmap(String filePath, int fitWidth, int fitHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

		int outWidth = options.outWidth;
		int outHeight = options.outHeight;

		if (outHeight == 0|| outWidth == 0) {
			LogUtil.logDebug("ImageUtil", "imageHeight or Width 0");
			return null;
		}

		LogUtil.logDebug("ImageUtil", "outWH : " + outWidth + " : " + outHeight + " path : " + filePath + " exists : " + (new File(filePath)).exists());
		int sampleSize = 1;

		// The longer side keeps its target: 4000x3000 into 800x800 keeps width 800 and sets height
		// to 3000*800/4000 = 600.
		if (outWidth > outHeight) {
			fitHeight = outHeight * fitWidth / outWidth;
		} else {
			fitWidth = outWidth * fitHeight / outHeight;
		}

		// Stops as soon as either side would drop to twice its target or less: 4000x3000 against
		// 800x600 goes to 2, then 4, then stops because 1000 is not above 1600, decoding about
		// 1000x750.
		while (((outWidth / (float) sampleSize) > fitWidth * 2.0f) && ((outHeight / (float) sampleSize) > fitHeight * 2.0f)) {
			sampleSize = sampleSize * 2;
		}

		options = new BitmapFactory.Options();
		LogUtil.logDebug("ImageUtil", "width : " + outWidth + " -> " + fitWidth + " hight : " + outHeight + " -> " + fitHeight);
		LogUtil.logDebug("ImageUtil", "scale W : " + (outWidth / (float)fitWidth) + " scale H : " + (outHeight / (float)fitHeight) + " sampleSize : " + sampleSize);
		options.inSampleSize = sampleSize;

		bitmap = BitmapFactory.decodeFile(filePath, options);
		return bitmap;
	}

	/**
	 * The view must already be laid out with a non-zero size, because Bitmap.createBitmap rejects
	 * a zero width or height.
	 */
	public static Bitmap captureView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	public static String buildFileName(ImageFormat format) {
		return buildIndexedFileName(-1, format);
	}

	/**
	 * The timestamp has millisecond precision, so two calls in the same millisecond with the same
	 * index produce the same name. An index of 0 or below adds no suffix, and any format other
	 * than PNG, including null, gives "jpg".
	 */
	public static String buildIndexedFileName(int index, ImageFormat format) {
		DateFormatter df = new DateFormatter("yyyyMMdd_HHmmss-SSS", Locale.US);
		String dateStr = df.format(new Date());
		StringBuffer sb = new StringBuffer(dateStr);

		if (index > 0) {
			sb.append("_").append(index);
		}
		sb.append(".");
		if (format == ImageFormat.PNG) {
			sb.append("png");
		} else {
			sb.append("jpg");
		}
		return sb.toString();
	}

	public static int getExifRotation(File jpgFile) {
		try {
			ExifInterface exif = new ExifInterface(jpgFile.getPath());
			int orientation = exif.getAttributeInt("Orientation", 0);
			LogUtil.logDebugFormat("ImageUtil", "orientation %d", orientation);
			// EXIF orientation values: 6 = 90, 3 = 180, 8 = 270 degrees
			switch (orientation) {
				case 6:
					return 90;
				case 3:
					return 180;
				case 8:
					// Returns -90 for orientation 8 rather than 270; read failures and unknown
					// values give 0.
					return -90;
				default:
					return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * For a missing file, the dialog is returned with an empty image and no tap-to-dismiss.
	 */
	public static Dialog createZoomDialog(final Context context, File imageFile) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.photo_zoom);
		ImageView image = (ImageView) dialog.findViewById(R.id.photo1);

		if (imageFile.exists()) {
			int currentWidth = BaseApplication.screenWidth - (int) (50f * BaseApplication.density); // 50 dp margin
			int currentHeight = BaseApplication.screenHeight - (int) (50f * BaseApplication.density);

			// get image size from bitmap
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFile.getPath(), options);
			int outWidth = options.outWidth;
			int outHeight = options.outHeight;
			LogUtil.logDebug("ImageUtil", "org image w " + outWidth + " h " + outHeight);

			// Width the image would need at full available height; if it overflows, height is
			// fitted to width instead. Unreadable bounds keep the available size.
			int dW = (outWidth > 0 && outHeight > 0) ? (currentHeight * outWidth) / outHeight : currentWidth;
			if (dW > currentWidth) {
				// E.g. an available area of 1000x1800 and an image of 4000x3000: dW is 2400, which
				// exceeds 1000, so the height becomes 1000*3000/4000 = 750.
				currentHeight = (currentWidth * outHeight) / outWidth;
			} else {
				currentWidth = dW;
			}
			LogUtil.logDebug("ImageUtil", "image w " + currentWidth + " h " + currentHeight);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(currentWidth, currentHeight);
			image.setLayoutParams(lp);

			Bitmap bitmap = ImageUtil.decodeFittedBitmap(imageFile.getAbsolutePath(), currentWidth, currentHeight);
			if (bitmap != null) {
				LogUtil.logDebug("ImageUtil", "zoomed image w " + bitmap.getWidth() + " h " + bitmap.getHeight());
				image.setImageBitmap(bitmap);
			}
			// Tapping the image is the way this code dismisses the dialog.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		return dialog;
	}
}
