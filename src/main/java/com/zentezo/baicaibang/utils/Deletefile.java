/*
 * Empties the directory at path recursively: every subdirectory is emptied first and then deleted,
 * along with each file, while the top directory itself stays.
 */
package com.zentezo.baicaibang.utils;

import java.io.File;

/**
 * 删除文件夹里的所有文件
 */
public class Deletefile {

	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		// listFiles gives null when path is not a readable directory, and then nothing is deleted.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				delAllFile(file.getPath());
			}
			file.delete();
		}
	}
}
