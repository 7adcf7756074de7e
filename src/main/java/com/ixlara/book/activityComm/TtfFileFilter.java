/*
 * Accepts file names longer than four characters that end in .ttf in any case, e.g. Song.TTF but
 * not .ttf alone; records the last name's length.
 */
package com.ixlara.book.activityComm;

import java.io.File;
import java.io.FilenameFilter;

class TtfFileFilter implements FilenameFilter {
    final ReadSettingsPanel panel;
    int lastNameLength;

    TtfFileFilter(ReadSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean accept(File dir, String filename) {
        lastNameLength = filename.length();
        return ((lastNameLength <= 4) ? false
                : ".ttf".equalsIgnoreCase(filename
                .substring(lastNameLength - 4)));
    }
}
