/*
 * Holds five padding values and converts them to and from a JSON array in a fixed order: top,
 * bottom, left, right, extra. defaultValues and a failed loadFromJson both set these values to 0
 * through 4.
 */
package com.ixlara.book.config;

import org.json.JSONArray;

/**
 * 边距配置类
 * 管理文档的上下左右边距和额外边距参数
 */
public class PaddingConfig {

    /** 上边距 */
    public int padTop;

    /** 下边距 */
    public int padBottom;

    /** 左边距 */
    public int padLeft;

    /** 右边距 */
    public int padRight;

    /** 额外边距 */
    public int padExtra;

    /**
     * 创建默认值实例
     * 初始化为默认的边距值
     */
    public static PaddingConfig defaultValues() {
        PaddingConfig config = new PaddingConfig();
        config.padTop = 0;
        config.padBottom = 1;
        config.padLeft = 2;
        config.padRight = 3;
        config.padExtra = 4;
        return config;
    }

    /**
     * 从JSON字符串加载边距配置，解析失败时恢复默认值
     * @param jsonStr JSON格式的边距配置字符串
     */
    public void loadFromJson(String jsonStr) {
        try {
            JSONArray array = new JSONArray(jsonStr);
            // A parse error, a null string or an array with fewer than five entries goes to the
            // catch block. The catch resets all five fields, including any already read, and
            // ignores entries beyond the fifth.
            padTop = array.getInt(0);
            padBottom = array.getInt(1);
            padLeft = array.getInt(2);
            padRight = array.getInt(3);
            padExtra = array.getInt(4);
        } catch (Exception e) {
            padTop = 0;
            padBottom = 1;
            padLeft = 2;
            padRight = 3;
            padExtra = 4;
        }
    }

    /**
     * 转换为JSON字符串
     * @return JSON格式的边距配置字符串
     */
    public String toJsonString() {
        // Writes the same order that loadFromJson reads, so the defaults become [0,1,2,3,4].
        return "[" + padTop + "," + padBottom + "," + padLeft + "," + padRight + "," + padExtra + "]";
    }
}
