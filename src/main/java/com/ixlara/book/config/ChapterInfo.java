/*
 * A chapter node holding its name, nesting depth (starting at 0), child list and child count.
 */
package com.ixlara.book.config;

import java.util.List;

public class ChapterInfo {

    /** 层级深度 */
    public int depth = 0;

    /** 章节名称 */
    public String name;

    /** 章节列表 */
    public List items;

    /** 子节点数 */
    public int count;

}
