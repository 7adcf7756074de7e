/*
 * Describes one text input in a dialog; inputField is filled when the dialog builds its views, and
 * its text is returned under inputKey.
 */
package com.ixlara.book.dialog;

import android.widget.EditText;

public class InputItem {
    public String inputHint;
    public String inputKey;
    public EditText inputField;
    public String inputLabel;
    public boolean showLabel;
}
