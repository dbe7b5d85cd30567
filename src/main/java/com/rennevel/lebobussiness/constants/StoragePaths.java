package com.rennevel.lebobussiness.constants;

import android.os.Environment;

/**
 * 功   能: 文件目录名字
 */
public interface StoragePaths {
	/**
	 * 此项目的根目录
	 */
	public static final String APP_ROOT_DIR = Environment.getExternalStorageDirectory() + "/leboBusiness";
	/**
	 * 图片目录
	 */
	public static final String PICTURE_DIR = APP_ROOT_DIR + "/Picture";

	/**
	 *  音频目录
	 */
	public static final String MUSIC_DIR = APP_ROOT_DIR + "/Music";

	/**
	 *  文件目录
	 */
	public static final String FILE_DIR = APP_ROOT_DIR + "/File";

	/**
	 *  缓存目录
	 */
	public static final String CACHE_DIR = APP_ROOT_DIR + "/Cache";
	/**
	 *  数据库目录
	 */
	public static final String DATABASE_DIR = APP_ROOT_DIR + "/Database";

	/**
	 * 临时文件目录
	 */

	public static final String TEMP_DIR 	= APP_ROOT_DIR + "/Temp";
}
