package com.ixlara.book.resstore;

import java.util.List;

public interface ResourceListCallback
{
    /**
     * @param type - 加载的资源类型
     * @param code - 返回的状态码
     * @param result - 资源列表对象
     * @param extra
     */
    public boolean onLoaded( int type, int code, List result, Object... extra );
}
