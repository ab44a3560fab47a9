/*
 * Deletes a file or a directory tree, removing children depth-first and then the directory itself,
 * and reports success as a boolean. DeleteFolder dispatches to deleteFile or deleteDirectory, and
 * deleteDirectory recurses into itself for subfolders. The static flag is shared by every call and
 * is overwritten at each level.
 */
package com.zenberix.download;

import java.io.File;

public class FileUtil {
	private static boolean flag = false;

 /**
  *  删除文件，可以是文件或文件夹
  * 
  * @param sPath
  *            要删除的文件或文件夹
  * @return 删除成功返回true，否则返回false
  */
 public static boolean DeleteFolder(String sPath) {
     flag = false;
     boolean status = false;
     // A null path returns false before any File is built.
     if (sPath==null) {
    	 return status;
	}
  System.out.println("DeleteFolder sPath = " + sPath);
  File file = new File(sPath);
  // 判断目录或文件是否存在
  if (!file.exists()) { // 不存在返回 false
   return flag;
  } else {
   // 判断是否为文件
   if (file.isFile()) { // 为文件时调用删除文件方法
    return deleteFile(sPath);
   } else { // 为目录时调用删除目录方法
    return deleteDirectory(sPath);
   }
  }
 }

 /**
  * 删除目录（文件夹）以及目录下的文件
  * 
  * @param sPath
  *            被删除目录的文件路径
  * @return 目录删除成功返回true，否则返回false
  */
 
	public static boolean deleteDirectory(String sPath) {
		boolean status = false;
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		// Set before the loop, so an empty directory goes straight to its own deletion.
		flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				// The first child that fails stops the loop, and the directory is then left in
				// place with any remaining children.
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			status = true;
		}
		return status;
	}

 /**
  * 删除单个文件
  * 
  * @param sPath
  *            被删除文件的文件名
  * @return 单个文件删除成功返回true，否则返回false
  */
 public static boolean deleteFile(String sPath) {
  boolean status = false;
  File file = new File(sPath);
  // 路径为文件且不为空则进行删除
  if (file.exists() && file.isFile()) {
   status = file.delete();
  }
  return status;
 }

}
