/*
 * Writes debug and warning messages to Android's logcat, gated by the static debugEnabled flag,
 * which starts false; while it is false every logging call returns without doing anything. debug
 * appends the caller's simple class name, warn appends the class, method and line of a chosen
 * stack frame, and logWithClass tags the message with the given class's simple name. release
 * closes the shared instance's file stream and then drops the instance.
 */
package com.ixlara.book.utils;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 日志类，用于输出SDK调试信息。调试信息开关定义在类的属性中
 */
public class DebugLog {

    /**
     * 调试模式开关
     */
    private static boolean debugEnabled = false;

    /**
     * 调试信息实例
     */
    private static DebugLog instance;

    /**
     * 日志流
     */
    private FileOutputStream logStream;

    /**
     * Frame 0 is this method itself, so a depth of 2 from warn names warn's caller; a depth past
     * the end is clamped to the last frame, e.g. depth 9 on a 5-frame stack reads frame 4.
     */
    public static String getCallerInfo(int callDepth) {
        StringBuffer info = new StringBuffer();
        StackTraceElement[] stacks = (new Throwable()).getStackTrace();
        int stackLength = stacks.length;
        if (callDepth > stackLength - 1) {
            callDepth = stackLength - 1;
        }

        info.append(" [").append("class: ").append(stacks[callDepth].getClassName()).append("; ").append("method: ")
                .append(stacks[callDepth].getMethodName()).append("; ").append("number: ")
                .append(stacks[callDepth].getLineNumber()).append(']');

        return info.toString();
    }

    /**
     * 释放对象
     */
    public static void release() {
        // The stream is closed before the reference is cleared; a second call finds null and does
        // nothing.
        if (instance != null) {
            instance.closeStream();
            instance = null;
        }
    }

    /**
     * 跟踪信息
     */
    public static void logWithClass(Class clazz, String message) {
        if (debugEnabled) {
            StringBuffer trace = new StringBuffer(message);
            Log.d(clazz.getSimpleName(), trace.toString());
        }
    }

    /**
     * 跟踪信息
     */
    public static void debug(String message) {
        if (debugEnabled) {
            StringBuffer trace = new StringBuffer(message);
            // getCallerClassName is called from here, so its frame 2 is the code that called
            // debug.
            trace.append(getCallerClassName());

            Log.d("<iBook_debug>", trace.toString());
        }
    }

    /**
     * 获取调用者的简单类名
     * 
     * @return 类名
     */
    public static String getCallerClassName() {
        StringBuffer info = new StringBuffer();
        StackTraceElement[] stacks = (new Throwable()).getStackTrace();
        // Frame 0 is this method and frame 1 its caller, so frame 2 is one level further up. The
        // package prefix is then stripped, e.g. "a.b.Reader" becomes "Reader"; a nested class
        // keeps its "Outer$Inner" form.
        String clsname = stacks[2].getClassName();
        int index = clsname.lastIndexOf('.');
        if (index != -1) {
            clsname = clsname.substring(index + 1);
        }

        info.append(" 【").append("cls=").append(clsname).append("】");

        return info.toString();
    }

    /**
     * 警告信息
     */
    public static void warn(String message) {
        if (debugEnabled) {
            StringBuffer trace = new StringBuffer(message);
            // Depth 2 skips getCallerInfo (frame 0) and warn (frame 1), so the reported class,
            // method and line are those of warn's caller.
            trace.append(getCallerInfo(2));

            Log.w("<iBook_debug>", trace.toString());
        }
    }

    /**
     * 关闭日志输出流
     */
    private void closeStream() {
        // A failed close is only printed and is not rethrown, so release always goes on to clear
        // the instance.
        if (logStream != null) {
            try {
                logStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
