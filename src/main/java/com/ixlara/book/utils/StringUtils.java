/*
 * Null-tolerant string tests: isEmpty is true for null or zero length, isBlank is also true for
 * strings made only of whitespace as judged by Character.isWhitespace, and isNotBlank negates
 * isBlank.
 */
package com.ixlara.book.utils;

public class StringUtils {

	public static boolean isNotBlank(String text){
		return  !isBlank(text);
	}
	
	public static boolean isBlank(String text){
		boolean blank = isEmpty(text);
		if(!blank){
			// For example, " \t" is blank, while " a " returns false at the first 'a'.
			for(int i = 0; i < text.length(); i++) {
		        char c = text.charAt(i);
		        if (!Character.isWhitespace(c))
		            return false;
		    }
			return true;
		}
		return blank;
	}
	
	public static boolean isEmpty(String text){
		if(text == null || text.length() == 0)
			return true;
		return false;
	}
	
}
