/*
 * Wraps an Android database Cursor and forwards each read to it. The OrDefault getters check
 * isNull first, so a SQL NULL returns the given fallback instead of the type's zero value. The
 * caller steps through rows with moveToNext and must call close to release the underlying cursor.
 */
package com.ixlara.book.config;

import android.database.Cursor;

public final class BookCursor {
    private Cursor cursor;

    public BookCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public double getDoubleOrDefault(int index, double defaultValue) {
        return !cursor.isNull(index) ? cursor.getDouble(index) : defaultValue;
    }

    public int getInt(int index) {
        return cursor.getInt(index);
    }

    public int getIntOrDefault(int index, int defaultValue) {
        return !cursor.isNull(index) ? cursor.getInt(index) : defaultValue;
    }

    /**
     * As with Cursor.getColumnIndex, this returns -1 when the column is absent, so check the
     * result before passing it to a getter.
     */
    public int getColumnIndex(String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    public long getLongOrDefault(int index, long defaultValue) {
        return !cursor.isNull(index) ? cursor.getLong(index) : defaultValue;
    }

    public String getStringOrDefault(int index, String defaultValue) {
        return !cursor.isNull(index) ? cursor.getString(index) : defaultValue;
    }

    public void close() {
        cursor.close();
    }

    public double getDouble(int index) {
        return cursor.getDouble(index);
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public int getCount() {
        return cursor.getCount();
    }

    public long getLong(int index) {
        return cursor.getLong(index);
    }
}
