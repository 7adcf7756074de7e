/*
 * Carries a tapped cell's option code and text, and the holder that set it, from bind to onClick.
 */
package com.ixlara.book.adapter;

class ClickTag {
    public ClickTag(FourItemHolder owner, int option, String text) {
        this.owner = owner;
        this.option = option;
        this.text = text;
    }
    
    int option;
    String text;
    final FourItemHolder owner;
}
