package com.ixlara.book.layout;

public class Annotation2
{
    private static long lastId = 0;
    
    public long id;
    public String name;
    public Annotation data;
    public byte kind;
    public boolean enabled;
    public byte level;
    
    public Annotation2()
    {
        this.id = generateId();
        this.name = null;
        this.data = null;
        this.kind = 0;
        this.enabled = false;
        this.level = 0;
    }

    public Annotation2( String name, byte kind, boolean enabled )
    {
        this.id = generateId();
        this.name = name;
        this.data = null;
        this.kind = kind;
        this.enabled = enabled;
        this.level = 0;
    }
    
    private static long generateId()
    {
        // Ids count up from 1 and wrap back to 0 after Long.MAX_VALUE. The counter is static and
        // unsynchronized, so ids are unique only when objects are built on one thread.
        lastId = (lastId < Long.MAX_VALUE) ? lastId + 1 : 0;
        return lastId;
    }
    
    public void setValue( byte field, Object value )
    {
        // Data is created lazily, so any call, even one with an unknown field, leaves a non-null
        // data.
        if ( data == null )
        {
            data = new Annotation();
        }
        // Unknown field codes are ignored. For the known ones, value must be a String or null, or
        // the cast throws ClassCastException.
        switch ( field )
        {
            case 10:
                data.setLabel( (String) value );
                break;
            case 15:
                data.setLink( (String) value );
                break;
            case 37:
                data.setDescription( (String) value );
                break;
            case 38:
                data.addTag( (String) value );
                break;
            default: break;
        }
    }
    
    /**
     * Values already set on this object win; only null fields take other's values. Tags are
     * appended with no check for duplicates.
     */
    public void merge( Annotation2 other )
    {
        if (data == null )
        {
            data = new Annotation();
        }
        if ( other.data != null )
        {
            if ( data.link == null )
            {
                data.link = other.data.link;
            }
            if ( data.description == null )
            {
                data.description = other.data.description;
            }
            if ( data.label == null )
            {
                data.label = other.data.label;
            }
            data.tags.addAll( other.data.tags );
            
        }
    }
}
