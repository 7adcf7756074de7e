package com.ixlara.book.config;

import java.util.List;

/**
 * 项目信息配置类
 * 存储列表项的类型、文本、样式和子项等信息
 */
public class ItemInfo {

	/**
	 * 项目类型
	 */
    public int type;

    /**
     * 项目文本内容
     */
    public String text;

    /**
     * 文本样式
     */
    public int style;

    /**
     * 额外信息
     */
    public String extra;

    /**
     * 子列表
     */
    public List children = null;

    /**
     * 构造函数
     * 初始化文本为空字符串
     */
    public ItemInfo() {
        // Only this constructor sets text to an empty string; the others store the argument as
        // given, even null.
        this.text = "";
    }

    /**
     * 构造函数
     * @param type 项目类型
     * @param item 文本内容
     * @param style 文本样式
     */
    public ItemInfo(int type, String item, int style) {
        this.type = type;
        this.text = item;
        // Extra and children stay null unless set here or later.
        this.style = style;
    }

    /**
     * 构造函数
     * @param type 项目类型
     * @param item 文本内容
     * @param style 文本样式
     * @param extra 额外信息
     */
    public ItemInfo(int type, String item, int style, String extra) {
        this.type = type;
        this.text = item;
        this.style = style;
        this.extra = extra;
    }
}
