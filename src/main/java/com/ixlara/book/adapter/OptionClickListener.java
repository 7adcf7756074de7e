/*
 * Callback for FourItemHolder taps, which receives the tapped cell's option code and text.
 */
package com.ixlara.book.adapter;

public interface OptionClickListener {
    public void onOptionClick(int option, String text);
}
