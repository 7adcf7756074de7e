package com.ixlara.book.config;

import com.ixlara.book.views.ShelvesView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架视图配置类
 * 存储单个书架的UI和数据信息
 */
public class ShelfInfo {

    /** 书架视图对象 */
    public ShelvesView shelfView = null;

    /** 书架名称 */
    public String name = null;

    /** 书架位置索引 */
    public int position = 0;

    /** 书架是否可见 */
    public boolean visible = true;

    /** 书架上的书籍列表 */
    public List books = new ArrayList();

    /** 书籍数量 */
    public int bookCount = 0;
}
