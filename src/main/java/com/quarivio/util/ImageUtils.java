/*
 * Decodes image files into bitmaps bounded by a maximum size, first by power-of-two subsampling
 * and then by exact fit-center scaling. It also resolves a picked image Uri to a readable local
 * path, copying the content into the picture cache when no direct path works.
 */
package com.quarivio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具：选图 Uri 转文件路径，按最大尺寸解码、缩放图片
 */
public final class ImageUtils {

	/**
	 * 解码图片文件，使宽不超过 maxWidth、高不超过 maxHeight（保持宽高比）
	 * 
	 * @throws FileNotFoundException
	 *             文件不存在或不是可解码的图片
	 */
	public static Bitmap compressBitmap(File file, int maxWidth, int maxHeight) throws FileNotFoundException {
		// A null file or a path that is not a regular file is reported as FileNotFoundException.
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		String path = file.getAbsolutePath();

		// 先只读尺寸，按 2 的幂取样解码，省内存
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// In bounds-only mode no bitmap is returned, so non-positive dimensions are what marks an
		// undecodable file.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new FileNotFoundException("not an image: " + path);
		}
		int sampleSize = 1;
		// Doubles while halving once more still meets a limit. Example: 4000x3000 with limits 1024
		// stops at 2, because 4000/4 = 1000 and 3000/4 = 750 are both below 1024.
		while (options.outWidth / (sampleSize * 2) >= maxWidth
				|| options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		// Fresh options, so inJustDecodeBounds from the first pass is not carried over.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new FileNotFoundException("not an image: " + path);
		}

		// 取样后仍超出时再精确缩小
		if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
			// Arguments follow the height-then-width order. Example: 2000x1500 with limits 1024
			// scales by 0.512 to 1024x768.
			bitmap = zoomBitmapByFitCenter(bitmap, maxHeight, maxWidth);
		}
		return bitmap;
	}

	/**
	 * 解码图片文件，使最长边不超过 maxSize
	 */
	public static Bitmap zoomFileBitmapToMaxSize(String path, int maxSize) throws FileNotFoundException {
		return compressBitmap(path == null ? null : new File(path), maxSize, maxSize);
	}

	/**
	 * 保持宽高比缩放到恰好放进 maxWidth x maxHeight 的框内（注意参数顺序：先高后宽）
	 */
	public static Bitmap zoomBitmapByFitCenter(Bitmap bitmap, int maxHeight, int maxWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The smaller ratio makes both sides fit; when the image is already smaller than the box,
		// the scale is above 1 and it is enlarged.
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		// Rounding never drops a side below one pixel.
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		// Returns the same Bitmap object when no resize is needed.
		if (newWidth == width && newHeight == height) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * 选图返回的 Uri 对应的本地文件路径。file:// 直接取路径；content:// 先查媒体库的 DATA
	 * 列，查不到（或文件不可读）时把内容复制到图片缓存目录。失败返回 null。
	 */
	public static String getPicPath(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			// Exceptions from this lookup are caught below, and the method then falls through to
			// copying.
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = column < 0 ? null : cursor.getString(column);
				// A path that exists in the media store but cannot be read also falls through to
				// copying.
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		InputStream in = null;
		OutputStream out = null;
		// The name comes from the current millisecond and always ends in .jpg, whatever the
		// content is.
		File target = new File(FileUtils.getPicCacheFile(context), "pick_" + System.currentTimeMillis() + ".jpg");
		try {
			in = resolver.openInputStream(uri);
			// A null stream returns null before any target file is created.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return target.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// A FileNotFoundException from openInputStream lands here too; any partly written copy
			// is removed.
			target.delete();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
