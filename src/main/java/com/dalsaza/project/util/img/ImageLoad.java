/*
 * Loads images into ImageViews from three places in turn: an in-memory LRU cache, a disk cache
 * through ImageCacheUtil, and a network download run on the shared thread pool. Each request is
 * keyed by a tag that createSaveName builds from the URL's file name, the configured size and the
 * round, top and blur flags. The tag is set on the view and stored in a weak map, so a background
 * result is only shown on a view that still carries that tag. Downloaded files are cropped or
 * sampled, then optionally rounded and blurred, cached in memory, saved to disk and sent back
 * through a Handler. setImageSize should be called first, because both the tag and the decode size
 * read it.
 */
package com.dalsaza.project.util.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.util.StringUtil;
import com.dalsaza.project.util.ThreadPoolManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

public class ImageLoad {
	/**
	 * Maps each tag to the view most recently requested for it, so a repeat request for the same
	 * tag redirects where a pending result is shown.
	 */
	private WeakHashMap<String, View> weakMap = new WeakHashMap<String, View>();

	public final int MAXT_PICTURE_WIDTH = 300;

	public final int MAXT_PICTURE_HEIGHT = 400;

	private int maxMemory;

	private LruCache<String, Bitmap> bitmapLruCache;

	private int mCacheSize;

	private ThreadPoolManager poolManager;

	private int mImageWidth;

	private int mImageHeight;

	public ImageLoad() {
		maxMemory = (int) Runtime.getRuntime().maxMemory();
		// One eighth of the heap limit, in bytes; for example, a 64 MB heap gives an 8 MB cache.
		mCacheSize = maxMemory / 8;
		poolManager = ThreadPoolManager.getInstance();
		// Cache size is measured in bytes
		bitmapLruCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entry cost in bytes; for example, a 300x400 ARGB_8888 bitmap has 1200-byte rows,
				// so it costs 480000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public void loadImageBlur(Context context, ImageView imageView, String url) {
		loadImage(context, imageView, url, 0, false, true);
	}

	public void loadImage(Context context, ImageView imageView, String url) {
		loadImage(context, imageView, url, 0, false, false);
	}

	public void loadImage(Context context, ImageView imageView, String url,
			boolean isRound) {
		loadImage(context, imageView, url, 0, isRound, false);
	}
	
	public void loadImage(Context context, ImageView imageView, String url,
			int resId) {
		loadImage(context, imageView, url, resId, false, false);
	}

	public void loadImage(Context context, ImageView imageView, String url,
			int resId, boolean isRound) {
		// Passes isRound as both the round flag and the get-top flag, so a round load is also
		// cropped to a square first.
		loadImage(context, imageView, url, resId, isRound, isRound, false);
	}

	public void loadImage(Context context, ImageView imageView, String url,
			int resId, boolean isRound, boolean isBlur) {
		loadImage(context, imageView, url, resId, isRound, false, isBlur);
	}

	/**
	 * Only invoked when the bitmap comes from the disk cache, on the calling thread; memory hits
	 * and downloads do not call it.
	 */
	private ImageLoadCallBack imageLoadCallBack;

	public void setImageLoadCallBack(ImageLoadCallBack imageLoadCallBack) {
		this.imageLoadCallBack = imageLoadCallBack;
	}

	public interface ImageLoadCallBack {
		void callBack(Bitmap arg);
	}

	/**
	 * Returns "" when the URL or its file name is empty. Example: "a.jpg" with a 100x100 size
	 * and isRound gives "a100X100+isRound.jpg". The tag depends on the size set at call time, so
	 * setImageSize must be called before loading.
	 */
	public String createSaveName(String url, boolean isRound,
			boolean isGetTop, boolean isBlur) {

		String str_tag_value = "";
		if (!TextUtils.isEmpty(url)) {
			String name = StringUtil.extractFilename(url);
			if (!TextUtils.isEmpty(name)) {
				int dotIndex = name.lastIndexOf('.');
				// With no dot the extension part is empty, so "a" with a 100x100 size gives
				// "a100X100".
				if (dotIndex < 0) {
					dotIndex = name.length();
				}
				{
					String str_end_name = name.substring(dotIndex);
					name = name.substring(0, dotIndex);
					if (mImageWidth > 0 && mImageHeight > 0) {
						str_tag_value = mImageWidth + "X" + mImageHeight;
					}

					if (isGetTop) {
						str_tag_value += "+" + "isGetTop";
					}

					if (isRound) {
						str_tag_value += "+" + "isRound";
					}

					if (isBlur) {
						str_tag_value += "+" + "isisBlur";
					}

					str_tag_value = name + str_tag_value + str_end_name;
				}
			}
		}
		return str_tag_value;
	}

	/**
	 * 加载Image
	 * 
	 * @param imageView
	 * @param url
	 * @param resId
	 *            默认图片
	 */
	public void loadImage(final Context context, final ImageView imageView,
			final String url, int resId, final boolean isRound,
			final boolean isGetTop, final boolean isBlur) {

		// The placeholder is shown at once; with isRound it is decoded and rounded with a HALF
		// radius, which draws a circle.
		if (resId != 0) {
			imageView.setImageResource(resId);
			if (isRound) {
				Bitmap tmpBmp = BitmapFactory.decodeResource(context.getResources(), resId);
				imageView.setImageBitmap(toRoundCorner(tmpBmp, ANGLE.HALF));
			}
		}

		// An empty or blank URL leaves only the placeholder.
		if (url == null || "".equals(url.trim())) {
			return;
		}
		// Raw file name used to look for an already downloaded copy under LOCAL_IMAGE_PATH.
		final String fileName = url.substring(url.lastIndexOf("/") + 1);
		if (TextUtils.isEmpty(fileName)) {
			return;
		}

		final ImageCacheUtil fileUtil = new ImageCacheUtil();

		final String tag = createSaveName(url, isRound, isGetTop, isBlur);

		final Object tagImageView = imageView.getTag();

		// If the view already carries this tag, no new load starts; only the map entry is
		// refreshed, so an in-flight result still finds this view.
		if (tagImageView != null && tagImageView.toString().equals(tag)) {
			weakMap.put(tag, imageView);
		} else {
			weakMap.put(tag, imageView);
			imageView.setTag(tag);
			boolean isSuccess = false;
			Bitmap bitmap = getBitmapFromMemary(tag);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				isSuccess = true;
			}
			if (!isSuccess) {
				// The disk lookup runs on the calling thread; a hit is also promoted into the
				// memory cache.
				bitmap = fileUtil.getBitmap(tag);
				addBitmapToMemoryCache(tag, bitmap);
				if (bitmap != null) {
					ImageView imageViewTarget = (ImageView) weakMap.get(tag);
					if (imageViewTarget != null) {
						imageViewTarget.setImageBitmap(bitmap);
					}
					if (imageLoadCallBack != null) {
						imageLoadCallBack.callBack(bitmap);
					}
					isSuccess = true;
				}
			}
			if (!isSuccess) {

				// Bound to the calling thread's looper, so the result is applied on that thread.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						ImgBmp imgBmp = (ImgBmp) msg.obj;
						if (TextUtils.isEmpty(imgBmp.tag)) {
							return;
						}
						ImageView imageViewTarget = (ImageView) weakMap
								.get(imgBmp.tag);
						// Drops the result if the view has since been given a different tag, for
						// example a list row reused for another URL.
						if (imageViewTarget == null
								|| !imgBmp.tag.equals(imageViewTarget.getTag())) {
							return;
						}
						imageViewTarget.setImageBitmap(imgBmp.bmp);
					}
				};
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						File bmpFile = new File(FileUtil.LOCAL_IMAGE_PATH + "/"
								+ fileName);
						// Falls back to downloading only when no raw copy exists locally.
						if (!bmpFile.exists()) {
							bmpFile = getBitmapFormUrl(fileUtil, url);
						}
						if (bmpFile == null) {
							return;
						}
						if (!bmpFile.exists()) {
							return;
						}
						Bitmap bmp = null;

						// This full decode is the input to the square crop; in the sampling branch
						// it is replaced by a second, smaller decode.
						bmp = BitmapFactory.decodeFile(bmpFile.getPath());
						if (isGetTop) {
							// centerSquareScaleBitmap returns null when the width is 0, which ends
							// the task at the null check below.
							bmp = centerSquareScaleBitmap(bmp, mImageWidth);
						} else {
							bmp = decodeSampledBitmapFromFile(
									bmpFile.toString(), mImageWidth,
									mImageHeight);
						}
						if (bmp == null) {
							return;
						}

						if (isRound) {
							bmp = toRoundCorner(bmp, ANGLE.HALF);
						}

						if (isBlur) {
							bmp = FastBlur.doBlur(bmp, 40, false);
						}

						if (bmp == null) {
							return;
						}
						// The result is cached and saved under the tag, not the raw file name; a
						// failed save is only logged and the bitmap is still delivered.
						addBitmapToMemoryCache(tag, bmp);
						try {
							fileUtil.savaBitmap(tag, bmp);
						} catch (IOException e) {
							e.printStackTrace();
						}
						ImgBmp imgBmp = new ImgBmp();
						imgBmp.bmp = bmp;
						imgBmp.tag = tag;
						Message msg = handler.obtainMessage();
						msg.obj = imgBmp;
						handler.sendMessage(msg);
					}
				};
				poolManager.addExecutor(runnable);
			}
		}
	}

	/**
	 * Carries the bitmap and its tag from the worker thread to the Handler in one Message.
	 */
	class ImgBmp {
		public Bitmap bmp;
		public String tag;
	}

	/**
	 * 按正方形裁切图片
	 */
	public Bitmap centerSquareScaleBitmap(Bitmap bitmap, double edgeLength) {
		if (null == bitmap || edgeLength <= 0) {
			return null;
		}

		Bitmap result = bitmap;
		double widthOrg = bitmap.getWidth();
		double heightOrg = bitmap.getHeight();

		// If either side is already no longer than edgeLength, the original bitmap is returned
		// unchanged and uncropped.
		if (widthOrg > edgeLength && heightOrg > edgeLength) {
			// 按短边等比缩放到 edgeLength
			double ratio = edgeLength / Math.min(widthOrg, heightOrg);
			double mheight = ratio * heightOrg;
			// Math.max keeps rounding from producing a side shorter than edgeLength, which the
			// crop below needs.
			int x = (int) Math.max(edgeLength, Math.round(ratio * widthOrg));
			int y = (int) Math.max(edgeLength, Math.round(mheight));
			Bitmap scaledBitmap = null;
			try {
				// Example: 600x900 with edge 300 scales to 300x450, and the top 300x300 is kept.
				// A landscape 900x400 scales to 675x300, and the left 300x300 is kept.
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, x, y, true);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// 从图中截取左上角的正方形部分。
			int xTopLeft = 0;
			int yTopLeft = 0;
			try {
				result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft,
						(int) (edgeLength), (int) (edgeLength));
				// Only the intermediate scaled copy is recycled; the caller's bitmap is left
				// alone.
				scaledBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

		}
		return result;
	}

	/**
	 * 获取图片
	 * 
	 * @param fileUtil
	 * @param url
	 * @return
	 */
	public synchronized File getBitmapFormUrl(ImageCacheUtil fileUtil,
			String url) {
		HttpURLConnection urlConnection = null;
		URL mImageUrl = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		File cacheFile = new File(fileUtil.createFilePath(url));
		try {
			if (!cacheFile.exists()) {
				// The empty file exists before the copy starts; on failure it is only marked for
				// deletion when the process exits.
				cacheFile.createNewFile();
			}
			mImageUrl = new URL(url);
			urlConnection = (HttpURLConnection) mImageUrl.openConnection();
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(10 * 1000);
			urlConnection.setDoInput(true);
			in = new BufferedInputStream(urlConnection.getInputStream(),
					1024 * 1);
			out = new BufferedOutputStream(new FileOutputStream(cacheFile),
					1024 * 1);

			int b;

			// Copies byte by byte; the 1 KB buffers on both streams batch the actual I/O.
			while ((b = in.read()) != -1) {
				out.write(b);
			}
		} catch (Exception e) {
			if (cacheFile != null) {
				cacheFile.deleteOnExit();
			}
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					if (cacheFile != null) {
						cacheFile.deleteOnExit();
					}
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return cacheFile;
	}

	/** 设置图片缩放大小 */
	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	/** 设置图片缩放大小 */
	public void setImageSize(int ImageSize) {
		setImageSize(ImageSize, ImageSize);
	}

	/**
	 * 从文件读取Bitmap
	 * 
	 * @param filename
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth,
			int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the bounds into options.outWidth and outHeight, without allocating pixels.
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 2000x1500 image with 300x400 requested is wider than tall, so round(1500 /
		// 400) gives 4; 3000000 / 16 = 187500 is below the 240000 cap, so 4 is kept.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				// Scales by the shorter side's ratio so that side stays near the requested size.
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into the memory of a
			// GraphicsBuffer buffer.
			final float totalPixels = width * height;

			// Keep sampling down while the decoded bitmap would have more than
			// twice the requested pixels.
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			// Each step increases the divisor by one, not by a power of two.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * 增加到内存中
	 * 
	 * @param tag
	 * @param bitmap
	 */
	public void addBitmapToMemoryCache(String tag, Bitmap bitmap) {
		// An existing entry is never replaced, and null bitmaps are not stored.
		if (bitmapLruCache.get(tag) == null) {
			if (bitmap != null)
				bitmapLruCache.put(tag, bitmap);
		}
	}

	/**
	 * 从内存中读取
	 * 
	 * @param urlKey
	 * @return
	 */
	public Bitmap getBitmapFromMemaryCache(String urlKey) {
		if (!TextUtils.isEmpty(urlKey)) {
			// Looks up the entry stored under the MD5 hash of urlKey, not under urlKey itself.
			String tag = MD5Util.md5(urlKey);
			return getBitmapFromMemary(tag);
		}
		return null;
	}

	private Bitmap getBitmapFromMemary(String tag) {
		// Each get also marks the entry as recently used in the LRU order.
		if (bitmapLruCache.get(tag) != null) {
			return bitmapLruCache.get(tag);
		}
		return null;
	}

	/**
	 * 将角度转为 圆角 px 值
	 * 
	 * @param sideSize
	 * @param angle
	 * @return
	 */
	public float angle2float(int sideSize, ANGLE angle) {
		// Integer division happens before the float conversion, so a side of 301 with HALF gives
		// 150.0.
		switch (angle) {
		case HALF:
			return (sideSize / 2);
		case QUARTER:
			return (sideSize / 4);
		case ONE_EIGHTH:
			return (sideSize / 8);
		case ONE_SIXTEENTH:
			return (sideSize / 16);
		case ONE_THIRTY_TWO:
			return (sideSize / 32);
		}
		return 0;
	}

	/**
	 * 将原图 bitmap 转为 以短边为边长的正方形 圆角 bitmap
	 * 
	 * @param bitmap
	 * @param angle
	 *            圆角半径
	 * @return
	 */
	public Bitmap toRoundCorner(Bitmap bitmap, ANGLE angle) {

		if (bitmap == null) {
			return null;

		} else {
			// The output is a square whose side is the shorter edge, so a 300x500 bitmap gives
			// 300x300.
			int sideSize = bitmap.getWidth() < bitmap.getHeight() ? bitmap
					.getWidth() : bitmap.getHeight();
			int width = sideSize;
			int height = sideSize;
			Bitmap output = null;
			try {
				output = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				// Allocation failure is reported as null, the same as a null input.
				return null;
			}
			Canvas canvas = null;
			try {
				canvas = new Canvas(output);
			} catch (NullPointerException e) {
				return null;
			}

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, width, height);
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			// Clears the canvas to transparent, so the area outside the rounded shape stays
			// see-through.
			canvas.drawARGB(0, 0, 0, 0);
			// Only the alpha of this colour matters; the SRC_IN pass below replaces its RGB with
			// the bitmap's pixels.
			paint.setColor(color);
			canvas.drawRoundRect(rectF, angle2float(width, angle),
					angle2float(width, angle), paint);

			// SRC_IN keeps the source pixels only where the rounded rectangle was drawn.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// Using the same rect as source and destination copies the bitmap's top-left square
			// without scaling.
			canvas.drawBitmap(bitmap, rect, rect, paint);

			return output;
		}
	}

	/**
	 * Each value picks the corner radius as a fraction of the side length: one half, one quarter,
	 * one eighth, one sixteenth or one thirty-second.
	 */
	public enum ANGLE {
		HALF, QUARTER, ONE_EIGHTH, ONE_SIXTEENTH, ONE_THIRTY_TWO
	}
}
