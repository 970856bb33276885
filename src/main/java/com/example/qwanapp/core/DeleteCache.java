/*
 * Deletes a file, or a whole directory tree depth first.
 */
package com.example.qwanapp.core;

import java.io.File;

/**
 * 删除本地缓存文件（注销、切换账号时清掉上一个用户的缓存）。
 */
public class DeleteCache {

	/**
	 * 删除 path 指向的文件；是目录则连同其中内容一起删除；不存在时什么也不做。
	 */
	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		// Children are deleted first because a directory can only be deleted once it is empty.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
