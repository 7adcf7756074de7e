/*
 * Layout and theme pair that DialogFactory.resolveStyle returns for one style code.
 */
package com.ixlara.book.dialog;

class DialogStyle {
    int layoutRes;
    int themeRes;

    DialogStyle() {
    }
}
