/*
 * Message record with a code, text, two untyped arguments, tag, timestamp, flags and priority; the
 * constructor sets flags to 0 and priority to 1.
 */
package com.ixlara.book.model;

public class TaskMessage {
    /**
     * Static counter shared by all instances, starting at 0; nothing shown here changes it.
     */
    public static int sequence = 0;
    public int flags;
    public int priority;

    public Object arg1;
    public String tag;
    public long timestamp;
    public Object arg2;
    public String text;
    public int what;

    public TaskMessage(int what, String text, Object arg1, Object arg2) {
        this.flags = 0;
        this.priority = 1;
        this.what = what;
        this.text = text;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}
