/*
 * Splits slash-separated path strings in two ways: static helpers work on one string at a time,
 * while an instance splits its path once at construction and answers name and extension queries
 * from the cached segments.
 */
package com.ixlara.book.utils;

public class FilePath {
	/**
	 * 得到path最后一个"/"前面的一个目录得文件夹名字
	 */
	public static String getParentDirName(String path){
		// Finds the second-last slash by searching back from just before the last one, so
		// "a/b/c.txt" gives "b", "b/c.txt" gives "b", and a path with no slash gives "".
		int index = path.lastIndexOf('/');
		if(index == -1) return "";
		int lastIndex = path.lastIndexOf('/', index-1);
		if(lastIndex == -1) return path.substring(0, index);
		return path.substring(lastIndex+1, index);
	}
	
	/**
	 * 得到path最后一个"/"之前的字符串（包含"/"）
	 */
	public static String getParentDirPath(String path){
		int index = path.lastIndexOf('/');
		if(index == -1) return null;
		// A path ending in a slash is returned unchanged; otherwise "a/b.txt" gives "a/", keeping
		// the slash.
		if(index == path.length()-1) return path;
		return path.substring(0, index+1);
	}

	/**
	 * 返回path中最后一个"/"后面的字符串
	 */
	public static String getFileName(String path){
		int lastIndex = path.lastIndexOf('/');
		if(lastIndex != -1) return path.substring(lastIndex + 1);
		return path;
	}
	
	public static String getExtensionWithDot(String fileName){
		int index = fileName.lastIndexOf('.');
		return index!=-1?fileName.substring(index):"";
	}
	
	public static String getExtensionWithoutDot(String fileName){
		if(StringUtils.isBlank(fileName)) return "";
		
		int index = fileName.lastIndexOf('.');
		return index!=-1?fileName.substring(index+1):"";
	}
	
	public static String getNameWithoutExtension(String fileName){
		int index = fileName.lastIndexOf('.');
		return index!=-1?fileName.substring(0,index):"";
	}
	
	private String[] segments = null;
	private String path = null;
	
	public FilePath(String path){
		this.path = path;
		splitPath();
	}
	
	private void splitPath(){
		if(path != null){
			// String.split drops trailing empty strings, so "a/b/" yields the segments a and b,
			// and a null path leaves segments null.
			segments = path.split("/");
		}
	}
	
	public String getLastSegment(){
		return segments.length > 0 ? segments[segments.length - 1] : null;
	}
	
	public String getBaseName(){
		if(segments.length <= 0){
			return null;
		}
		int dotIndex = segments[segments.length - 1].lastIndexOf('.');
		if(dotIndex != -1){
			return segments[segments.length - 1].substring(0, dotIndex);
		}
		return segments[segments.length - 1];
	}
	
	public String getExtension(){
		if(segments.length <= 0){
			return null;
		}
		int dotIndex = segments[segments.length - 1].lastIndexOf('.');
		if(dotIndex != -1){
			return segments[segments.length - 1].substring(dotIndex + 1);
		}
		return null;
	}
	
	public String getDirectoryPath(){
		int index = path.lastIndexOf('/');
		// With no slash at all, the directory is reported as "/".
		return index == -1 ? "/" : path.substring(0, index + 1);
	}
}
