/*
 * Percent-encodes each run of characters in the CJK range U+4E00 to U+9FA5 inside a URL with the
 * given charset, leaving every other character as it is.
 */
package com.ixlara.book.download;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//对含有中文的Url进行编码
public class ChineseUrlEncoder {

	private static String chineseRegex = "[\u4E00-\u9FA5]+";
	
	private static Pattern pattern;
	
	
	/**
	 * 对含有中文的Url进行编码
	 * @param charset 字符集
	 */
	public static String encodeChinese(String url,String charset){
		String encodeUrl = "";
		try {
			if(pattern==null){
				pattern = Pattern.compile(chineseRegex);
			}
			Matcher matcher=pattern.matcher(url);
			StringBuffer tmpUrlBuffer=new StringBuffer();
			while(matcher.find()){
				matcher.appendReplacement(tmpUrlBuffer, URLEncoder.encode(matcher.group(0), charset));
			}
			matcher.appendTail(tmpUrlBuffer);
			encodeUrl=tmpUrlBuffer.toString();
		} catch (Exception e) {
		}
		// On any exception, such as a null url or an unsupported charset, the empty string is
		// returned instead of a partial result.
		return encodeUrl;
	}
	
}
