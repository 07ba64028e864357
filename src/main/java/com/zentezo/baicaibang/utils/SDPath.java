/*
 * Returns the path of the app's external files directory, or of its internal files directory when
 * getExternalFilesDir gives null because external storage is unavailable.
 */
package com.zentezo.baicaibang.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用私有的文件目录(拍照、裁剪、压缩图片和下载的安装包), 清空缓存时整个清空
 */
public class SDPath {

	public static String getSDPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getPath();
	}
}
