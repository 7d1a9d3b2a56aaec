/*
 * Static helpers for storage locations and files. The cache folder is the external cache when
 * external storage is mounted, and the internal cache otherwise. The pic and audio subfolders sit
 * under that cache folder and are created on first request; AudioRecorder writes to and plays from
 * the audio folder. The other helpers copy one file, sum the sizes in a tree, delete the files in
 * a tree, and build path strings.
 */
package com.quarivio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File Utils
 * 
 */
public final class FileUtils {

	/**
	 * pic文件夹
	 */
	private static final String PIC_DIR = "pic";

	/**
	 * audio文件夹
	 */
	private static final String AUDIO_DIR = "audio";

	/**
	 * ======================== SDCard 相关 ==================================>)
	 */

	/**
	 * 
	 * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 * 
	 * @return
	 */
	public static boolean isSDCardExist() {
		// True only for MEDIA_MOUNTED, so a read-only mount counts as absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 
	 * 获取SD卡根目录
	 * 
	 * @return
	 * @throws IOException
	 */
	public static String getSDPath() throws IOException {
		return Environment.getExternalStorageDirectory().getCanonicalPath();
	}

	/**
	 * ======================== SDCard 相关 ==================================<)
	 */

	/**
	 * ======================== Package 包相关 ==================================>)
	 */

	/**
	 * 
	 * 获取包名
	 * 
	 * @param context
	 * @return
	 */
	public static String getPackageName(Context context) {
		return context.getApplicationInfo().packageName;
	}

	/**
	 * 获取包所在的目录路径(system path)
	 * 
	 * @param context
	 * @return /data/data/包名
	 */
	public static String getDataDirectoryAbsolutePath(Context context) {

		// Prefixes "/data" to the data directory path, so a data directory of /data with package p
		// gives "/data/data/p/".
		StringBuilder sb = new StringBuilder();

		sb.append(File.separator);
		sb.append("data");
		sb.append(Environment.getDataDirectory().getAbsolutePath());
		sb.append(File.separator);
		sb.append(getPackageName(context));
		sb.append(File.separator);

		return sb.toString();
	}

	/**
	 * ======================== Package 包相关 ==================================<)
	 */

	/**
	 * ======================== 缓存相关 ==================================>)
	 */

	/**
	 * 
	 * 获取缓存目录
	 * 
	 * @param context
	 * @return
	 */
	public static File getCacheFile(Context context) {
		// The mount check runs on every call, so the chosen folder can change between calls if
		// storage is mounted or removed.
		return isSDCardExist() ? context.getExternalCacheDir() : context
				.getCacheDir();
	}

	/**
	 * 
	 * 获取缓存目录路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getCachePath(Context context) {
		return getCacheFile(context).getAbsolutePath();
	}

	/**
	 * 
	 * 获取图片缓存目录路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getPicCachePath(Context context) {
		return getPicCacheFile(context).getAbsolutePath();
	}

	/**
	 * 
	 * 获取图片缓存目录
	 * 
	 * @param context
	 * @return
	 */
	public static File getPicCacheFile(Context context) {
		// mkdirs also creates missing parents; its result is not checked, and the File is returned
		// either way.
		File dir = new File(getCacheFile(context), PIC_DIR);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public static String getAudioCachePath(Context context) {
		return getAudioCacheFile(context).getAbsolutePath();
	}

	public static File getAudioCacheFile(Context context) {
		// Same as the pic folder, under the name "audio".
		File dir = new File(getCacheFile(context), AUDIO_DIR);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * 
	 * 获取文件名(去除目录路径)
	 * 
	 * @param path
	 * @return
	 */
	public static String getFileName(String path) {

		if (path == null)
			return null;

		// With no separator, lastIndexOf gives -1 and the whole string is returned; "a/b.mp3"
		// gives "b.mp3".
		int begin = path.lastIndexOf(File.separator);

		return path.substring(begin + 1);
	}

	/**
	 * 文件复制
	 * 
	 * @param fromFile
	 *            原目录文件
	 * @param toFile
	 *            要复制到的目录文件
	 * @param rewrite
	 *            是否重写
	 */
	public static boolean copyFile(File fromFile, File toFile, Boolean rewrite) {
		// A missing, non-regular or unreadable source gives false before anything is written.
		if (!fromFile.exists()) {
			return false;
		}
		if (!fromFile.isFile()) {
			return false;
		}
		if (!fromFile.canRead()) {
			return false;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		// With rewrite false, an existing target is still opened by FileOutputStream below, which
		// truncates it.
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}

		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(fromFile);
			fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			// read returns -1 at end of file, which ends the loop; data moves in chunks of up to
			// 1024 bytes.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();
		} catch (Exception ex) {
			// A failed read or write leaves the streams open; they are closed here.
			try {
				if (fosfrom != null)
					fosfrom.close();
				if (fosto != null)
					fosto.close();
			} catch (IOException e) {
			}
			// Any exception gives false, and the partly written target is left in place.
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 批量获取提定目录下所有图片真实路径
	 * 
	 * @param files
	 * @return
	 */
	public static String[] getAllPicFilePath(List<File> files) {

		List<String> paths = new ArrayList<String>();

		for (File file : files)
			paths.add(getPicFilePath(file));

		return paths.toArray(new String[paths.size()]);
	}

	/**
	 * 
	 * 拼接图片文件路径
	 * 
	 * @param file
	 * @return
	 */
	public static final String getPicFilePath(File file) {

		String path = file.getAbsolutePath();

		if (path.endsWith("jpg")) {
			path = "file://" + path;
		}

		return path;
	}

	/**
	 * 
	 * 获取文件或目录的大小
	 * 
	 * @param path
	 * @return
	 */
	public static long getSize(String path) {
		return getSize(new File(path));
	}

	/**
	 * 
	 * 获取文件或目录的大小
	 * 
	 * @param f
	 * @return
	 */
	public static long getSize(File f) {

		long size = 0;

		// Directories are summed recursively from the lengths of their files.
		if (f.isDirectory()) {

			File[] flist = f.listFiles();

			for (File temp : flist)
				size += getSize(temp);
		} else {
			size += f.length();
		}

		return size;
	}

	public static long getCacheSize(Context context) {
		return getSize(getCacheFile(context));
	}

	public static void deleteCache(Context context) {
		// Removes every file under the cache folder, including the pic and audio subfolders and
		// any recordings in them.
		delete(getCacheFile(context));
	}

	/**
	 * 
	 * 删除文件或目录
	 * 
	 * @param f
	 */
	public static void delete(File f) {

		// Only regular files are deleted; directories, including f itself, are emptied but left in
		// place.
		if (f.isDirectory()) {

			File[] flist = f.listFiles();

			for (File temp : flist)
				delete(temp);

		} else
			f.delete();

	}

}
