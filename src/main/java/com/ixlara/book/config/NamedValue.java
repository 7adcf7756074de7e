/*
 * Pairs a display label with an integer id.
 */
package com.ixlara.book.config;

/**
 * 命名值类
 * 用于存储带标签和ID的值对象
 */
public class NamedValue {
    public String label;
    public int id;
}
