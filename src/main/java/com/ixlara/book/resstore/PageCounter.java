package com.ixlara.book.resstore;

public class PageCounter
{
    /**
     * Next page to request, starting at 0.
     */
    public int count;
    
    public PageCounter()
    {
        this.count = 0;
    }
}
