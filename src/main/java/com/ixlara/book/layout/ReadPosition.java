package com.ixlara.book.layout;

public class ReadPosition
{
    public int start;
    public int end;
    public int index;
    public float ratio;
    
    public ReadPosition()
    {
        start = 0;
        // -1 in end and index marks them as unset; start 0 with end -1 is an empty range.
        end = -1;
        index = -1;
        ratio = 0.0f;
    }
    
    public ReadPosition copy()
    {
        ReadPosition position = new ReadPosition();
        position.start = start;
        position.end = end;
        position.index = index;
        position.ratio = ratio;
        return position;
    }
    
    public void set( int start, int end )
    {
        this.start = start;
        this.end = end;
        // Setting a new range drops the old index and ratio, because they no longer refer to it.
        this.index = -1;
        this.ratio = 0.0f;
    }
    
    public void copyFrom( ReadPosition other )
    {
        start = other.start;
        end = other.end;
        index = other.index;
        ratio = other.ratio;
    }

    @Override
    public Object clone()
    {
        return copy();
    }
}
