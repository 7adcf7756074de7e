/*
 * TextView that turns its text into a vertical column, one character per line, dropping
 * punctuation. In compact mode it also drops spaces and keeps at most six characters.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalTextView extends TextView {

	private boolean vertical = true;
	
	private boolean compact = true;
	
	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The base constructor sets the text before the fields are initialized, so apply it again.
		setText(getText());
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}
	
	@Override
    public void setText(final CharSequence text, BufferType type) {
 
        // Null text is ignored, and the current text stays in place.
        if (text == null) { 
            return; 
        } 

        if(vertical){
        	//横排字符串转为竖排
	        final int len = text.length();
	        final StringBuilder text2 = new StringBuilder(len * 2);
	        char c;
	        int c2 = 0;
	        for (int i = 0; i < len; i++) { 
	            // The '-' test comes before the punctuation ranges, so a hyphen survives as '|'.
	            // In compact mode "AB-C D" becomes A, B, |, C, D on separate lines.
	            c = text.charAt(i);
				// 过滤标点符号
				if (c == '-') {
					c = '|'; //左右拉伸转换为上下拉伸
				} else if (c == ' ' || c == '　') {
					// Outside compact mode, spaces fall through and are kept as lines of their
					// own.
					if (compact)
						continue;
				} else if ((c >= 0xff00 && c <= 0xffef) || (c >= 0x3001 && c <= 0x303f) ||
						(c >= 0x2010 && c <= 0x2026) || c >= 0x0021 && c <= 0x002f || 
						c >= 0x003a && c <= 0x003f || c >= 0x005b && c <= 0x0060 ||
						(c >= 0x007b && c <= 0x00ff)) {
					continue;
				}

				text2.append(c).append('\n');
				++c2;
				//保留最大字符数
				if (compact && c2 >= 6)
					break;
	        }
	        // Only the trailing newline is removed, so the column has no empty last line.
	        if(text2.length() > 0 && text2.charAt(text2.length() - 1) == '\n'){
				//去除文本末尾的换行
	        	text2.deleteCharAt(text2.length() - 1);
	        }
	        
	        super.setText(text2.toString(), type);
        } else {
        	super.setText(text, type);
        }
    }
}
